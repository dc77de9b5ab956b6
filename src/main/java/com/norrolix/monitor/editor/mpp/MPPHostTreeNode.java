/*
 * Tree node for one MPP host that keeps a drawing position and a size derived from how many site
 * nodes it holds. Its children are never loaded lazily, so hasChildren reflects only children
 * added to it directly.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.monitor.model.MPPHost;
import com.norrolix.monitor.model.MPPSite;

import org.eclipse.swt.graphics.GC;

class MPPHostTreeNode extends AbstractTreeNode {

	private MPPHost host = null;

	public int x = 0;

	public int y = 0;

	public int width;

	public int height;

	public MPPHostTreeNode(MPPHostTreeNode parent, MPPHost host, int x, int y, GC gc) {
		super(parent, StringUtil.trimToEmpty(host.getName()));
		this.host = host;
		this.needLoad = false;
		this.x = x;
		this.y = y;
		computeBounds(gc);
	}

	protected void loadChildren() {
	}

	public boolean hasChildren() {
		if (children.size() > 0) {
			return true;
		}
		return false;
	}

	public int getChildIndex(ITreeNode child) {
		return children.indexOf(child);
	}

	public String getName() {
		String name = "";
		if (host != null) {
			name = host.getName();
		}
		return StringUtil.trimToEmpty(name);
	}

	public MPPHost getHost() {
		return host;
	}

	public void computeBounds(GC gc) {
		// A throwaway site node built around a placeholder site is used only to measure how big
		// one site node is drawn.
		MPPSiteTreeNode siteNode = new MPPSiteTreeNode(null, new MPPSite("temp"), 0, 0, gc);
		int siteSize = 1;
		if (this.host.getMppSites() != null) {
			siteSize = this.host.getMppSites().size();
		}
		this.width = (siteNode.width + 20);
		// Stacks one site box per site with 10 pixels of padding each, plus a 10-pixel margin. For
		// a site height of 40, a name height of 15 and 2 sites, the height is (40+15+10)*2+10 =
		// 140, and a null site list counts as one site.
		this.height = ((siteNode.height + siteNode.nodeNameBounds.height + 10) * siteSize + 10);
	}
}

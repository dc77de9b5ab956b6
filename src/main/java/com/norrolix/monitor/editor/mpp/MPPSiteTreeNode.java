/*
 * A tree node for one site in a drawn topology. Its position is fixed at construction, and its
 * icon and label bounds are computed at once from the icon size and the name's text extent
 * measured with the given GC. The icon depends on whether the node is the root and on the site's
 * state string. loadChildren does nothing and needLoad is cleared, so children exist only when
 * added from outside.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

class MPPSiteTreeNode extends AbstractTreeNode {
	private static final int		NODE_ICON_MARGIN	= 10;

	private MPPSite								site	= null;

	private static final Image	iconSys	= ImageFactory.getImage(Images.PREFIX
																			+ "mpp/mpp_sys.png");

	private static final Image	iconSite	= ImageFactory.getImage(Images.PREFIX
																			+ "mpp/mpp_site.png");

	private static final Image	iconSiteStop	= ImageFactory.getImage(Images.PREFIX
																			+ "mpp/mpp_site_stop.png");

	public int									x	= 0;

	public int									y	= 0;

	public int									width;

	public int									height;

	public Rectangle							nodeNameBounds;

	/**
	 * Needs a GC that can measure text, because computeBounds runs here and positions the label
	 * from the name extent.
	 */
	public MPPSiteTreeNode(MPPSiteTreeNode parent, MPPSite site, int x, int y,
			GC gc) {
		super(parent, StringUtil.trimToEmpty(site.getName()));
		this.site = site;
		this.needLoad = false;
		this.x = x;
		this.y = y;
		computeBounds(gc);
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

	/**
	 * Centres the name under the icon, separated by NODE_ICON_MARGIN. With x=100, y=50, a 48x48
	 * icon and an 80-pixel name: label x = 100 + (48-80)/2 = 84, label y = 50 + 48 + 10 = 108.
	 * width and height cover only the icon, not the label.
	 */
	private void computeBounds(GC gc) {
		Image icon = getIcon();
		Rectangle iconBounds = icon.getBounds();
		Point nodeNameSize = gc.textExtent(site.getName());
		nodeNameBounds = new Rectangle(x + (iconBounds.width - nodeNameSize.x)
				/ 2, y + iconBounds.height + NODE_ICON_MARGIN, nodeNameSize.x,
				nodeNameSize.y);

		width = iconBounds.width;
		height = iconBounds.height;
	}

	/**
	 * A root node always shows the system icon, whatever its state; any other node shows the
	 * normal icon only for state "OK" and the stopped icon otherwise.
	 */
	public Image getIcon() {
		Image icon = null;
		if (parent == null) {
			icon = iconSys;
		} else if (StringUtil.equals(site.getState(), "OK")) {
			icon = iconSite;
		} else {
			icon = iconSiteStop;
		}
		return icon;
	}

	public MPPSite getSite() {
		return site;
	}

	public String getName() {
		String name = "";
		if (site != null) {
			name = site.getName();
		}
		return StringUtil.trimToEmpty(name);
	}

	protected void loadChildren() {

	}
}

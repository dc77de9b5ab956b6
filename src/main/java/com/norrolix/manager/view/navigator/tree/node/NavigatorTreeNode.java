package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;

import org.eclipse.jface.action.IAction;

/**
 * A node of the navigator: children from doLoadChildren(), context-menu actions from getSingleActions(), icons
 * from the image keys getCollapseImage()/getExpandImage(), and the session of the connection it belongs to.
 */
public class NavigatorTreeNode extends AbstractTreeNode {

	/** Set on the root only: the viewer that shows the tree. */
	private NavigatorTreeViewer ownerTreeViewer;

	public NavigatorTreeNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	protected void loadChildren() {
		doLoadChildren();
	}

	/** Adds the children of this node with addChild. */
	protected void doLoadChildren() {
	}

	public boolean hasChildren() {
		return true;
	}

	/** The session of the connection this node belongs to, or null when it is not connected. */
	public Session getSession() {
		return parent instanceof NavigatorTreeNode ? ((NavigatorTreeNode) parent).getSession() : null;
	}

	/** The context-menu actions of this node when it is selected alone. */
	public IAction[] getSingleActions() {
		return null;
	}

	/** The image key (see ImageFactory) of the node when collapsed. */
	public String getCollapseImage() {
		return null;
	}

	/** The image key of the node when expanded. */
	public String getExpandImage() {
		return getCollapseImage();
	}

	/** The viewer showing this node's tree. */
	public NavigatorTreeViewer getOwnerTreeViewer() {
		return parent instanceof NavigatorTreeNode ? ((NavigatorTreeNode) parent).getOwnerTreeViewer() : ownerTreeViewer;
	}

	public void setOwnerTreeViewer(NavigatorTreeViewer viewer) {
		this.ownerTreeViewer = viewer;
	}
}

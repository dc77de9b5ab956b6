/*
 * Childless navigator node displayed with Images.DICTCACHE in both states; a single
 * OpenDbCacheViewAction built for this node is its only single action and its double-click action.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenDbCacheViewAction;

import org.eclipse.jface.action.IAction;

public class DbCacheNode extends MonitorTreeNode {
	
	/**
	 * Set by a field initializer, so the action exists only after the superclass constructor
	 * returns.
	 */
	IAction openDbCacheViewAction = new OpenDbCacheViewAction(this);

	public DbCacheNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.DICTCACHE;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openDbCacheViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openDbCacheViewAction;
	}
}

/*
 * Leaf navigator entry with one image for the collapsed and expanded states, and one
 * OpenCacheViewAction that is returned both as its only single action and as its double-click
 * action.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenCacheViewAction;

import org.eclipse.jface.action.IAction;

public class CacheNode extends MonitorTreeNode {
	
	/**
	 * The action receives this node when it is built, which happens after the parent constructor
	 * completes.
	 */
	IAction openCacheViewAction = new OpenCacheViewAction(this);

	public CacheNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.CACHE_SQL;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openCacheViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openCacheViewAction;
	}
}

/*
 * Leaf tree node using Images.DBLINK for either state and one OpenDblinkViewAction, built with
 * this node, as both its single action and its double-click action.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenDblinkViewAction;

import org.eclipse.jface.action.IAction;

public class DblinkNode extends MonitorTreeNode {
	
	/**
	 * Shared by both getters; the array returned for single actions holds just this one element.
	 */
	IAction openDblinkViewAction = new OpenDblinkViewAction(this);

	public DblinkNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.DBLINK;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openDblinkViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openDblinkViewAction;
	}
}

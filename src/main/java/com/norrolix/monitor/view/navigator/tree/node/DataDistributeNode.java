/*
 * Childless tree node drawn with Images.DATA_DISTRIBUTE for both expansion states, with a single
 * OpenDataDistributeViewAction used for its action list and for double-click.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenDataDistributeViewAction;

import org.eclipse.jface.action.IAction;

public class DataDistributeNode extends MonitorTreeNode {
	
	/**
	 * One action per node, bound to this node and built after the MonitorTreeNode constructor;
	 * getSingleActions wraps it in a fresh one-element array on each call.
	 */
	IAction openDataDistributeViewAction = new OpenDataDistributeViewAction(this);

	public DataDistributeNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.DATA_DISTRIBUTE;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openDataDistributeViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openDataDistributeViewAction;
	}
}

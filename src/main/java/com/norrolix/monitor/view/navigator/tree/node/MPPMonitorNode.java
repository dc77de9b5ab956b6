/*
 * Leaf node with a single MPPMonitorAction, built for this node, that is both its only single
 * action and its double-click action; the collapse and expand states show the same image.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.view.navigator.tree.action.MPPMonitorAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class MPPMonitorNode extends MonitorTreeNode {

	/**
	 * Private and typed as MPPMonitorAction rather than IAction as in sibling nodes; it is
	 * assigned after the superclass constructor runs.
	 */
	private MPPMonitorAction monitorAction = new MPPMonitorAction(this);

	public MPPMonitorNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		// This Images comes from com.norrolix.tool.resource.image, not the monitor Images the
		// sibling nodes use.
		return Images.MPP;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {monitorAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return monitorAction;
	}
}

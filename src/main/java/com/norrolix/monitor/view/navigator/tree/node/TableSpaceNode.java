/*
 * Leaf navigator node that offers one OpenTableSpaceViewAction, built around this node, as both
 * its only single-selection action and its double-click action, and shows the TABLESPACE image in
 * both states.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenTableSpaceViewAction;

import org.eclipse.jface.action.IAction;

public class TableSpaceNode extends MonitorTreeNode {
	IAction openTableSpaceViewAction = new OpenTableSpaceViewAction(this);

	public TableSpaceNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.TABLESPACE;
	}
	
	public String getExpandImage() {
		return getCollapseImage();
	}
	/**
	 * Returns a fresh array on each call, but always around the same action instance.
	 */
	public IAction[] getSingleActions() {
		return new IAction[] { openTableSpaceViewAction };
	}

	public IAction getDoubleClickAction() {
		return openTableSpaceViewAction;
	}
}

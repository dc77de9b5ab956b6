/*
 * Leaf node in the monitor navigator tree that shows one fixed image in both states and exposes a
 * single OpenAlterViewAction as both its only menu action and its double-click action.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenAlterViewAction;

import org.eclipse.jface.action.IAction;

public class AlertConfigNode extends MonitorTreeNode {
	
	/**
	 * Built once per node, after the MonitorTreeNode constructor returns, so both getters below
	 * hand out this same instance.
	 */
	IAction openAlterViewAction = new OpenAlterViewAction(this);

	public AlertConfigNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.ALERT_CONFIG;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openAlterViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openAlterViewAction;
	}
}

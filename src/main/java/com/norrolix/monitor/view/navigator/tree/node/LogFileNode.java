/*
 * Leaf tree node drawn with Images.LOG, exposing one OpenLogFileViewAction bound to this node as
 * both its single action and its double-click action.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenLogFileViewAction;

import org.eclipse.jface.action.IAction;

public class LogFileNode extends MonitorTreeNode {
	
	/**
	 * Built once per node after the superclass constructor returns; both getters hand out this
	 * same instance.
	 */
	IAction openLogViewAction = new OpenLogFileViewAction(this);

	public LogFileNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.LOG;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openLogViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openLogViewAction;
	}
}

/*
 * Leaf node drawn with Images.CAPTURE whose only action is an OpenOtherViewAction built with this
 * node, offered in the single-action list and on double-click.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenOtherViewAction;

import org.eclipse.jface.action.IAction;

public class CaptureNode extends MonitorTreeNode {
	
	/**
	 * Holds an OpenOtherViewAction, and the same object is returned by both getters below.
	 */
	IAction openCaptureViewAction = new OpenOtherViewAction(this);

	public CaptureNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.CAPTURE;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openCaptureViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openCaptureViewAction;
	}
}

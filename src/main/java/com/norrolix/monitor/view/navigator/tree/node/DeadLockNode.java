/*
 * Leaf node drawn with Images.DEAD_LOCK whose only action is an OpenErrViewAction given this node,
 * returned both as its single action and on double-click.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenErrViewAction;

import org.eclipse.jface.action.IAction;

public class DeadLockNode extends MonitorTreeNode {
	
	/**
	 * Holds an OpenErrViewAction built with this node; the same instance backs both getters.
	 */
	IAction openErrViewAction = new OpenErrViewAction(this);

	public DeadLockNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.DEAD_LOCK;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openErrViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openErrViewAction;
	}
}

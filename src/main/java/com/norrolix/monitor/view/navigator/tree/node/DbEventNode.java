/*
 * Leaf node drawn with Images.DBEVENT whose one OpenDbEventViewAction, bound to this node, is
 * returned from getSingleActions and getDoubleClickAction alike.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenDbEventViewAction;

import org.eclipse.jface.action.IAction;

public class DbEventNode extends MonitorTreeNode {
	
	IAction openDbEventViewAction = new OpenDbEventViewAction(this);

	public DbEventNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	/**
	 * Fixed at false, and this node has no doLoadChildren override, unlike MemManagerNode.
	 */
	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.DBEVENT;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openDbEventViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openDbEventViewAction;
	}
}

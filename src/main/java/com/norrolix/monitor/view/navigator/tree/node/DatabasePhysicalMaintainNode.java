/*
 * Leaf tree node with the Images.DB_PHY_SAVE_GUIDE image for the collapsed and expanded states;
 * its one OpenDatabasePhysicalMaintainAction is reused for the context action list and for
 * double-click.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenDatabasePhysicalMaintainAction;

import org.eclipse.jface.action.IAction;

public class DatabasePhysicalMaintainNode extends MonitorTreeNode {
	
	/**
	 * Built with this node once the MonitorTreeNode constructor finishes.
	 */
	IAction openDatabasePhysicalMaintainAction = new OpenDatabasePhysicalMaintainAction(this);

	public DatabasePhysicalMaintainNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.DB_PHY_SAVE_GUIDE;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		// A new one-element array is built on every call, wrapping the same action.
		return new IAction[] {openDatabasePhysicalMaintainAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openDatabasePhysicalMaintainAction;
	}
}

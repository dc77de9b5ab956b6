/*
 * Leaf node that shows the Images.DB_LOGIC_SAVE_GUIDE image in either state and hands an
 * OpenDatabaseLogicalMaintainAction, bound to this node, to both the single-action list and
 * double-click.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenDatabaseLogicalMaintainAction;

import org.eclipse.jface.action.IAction;

public class DatabaseLogicalMaintainNode extends MonitorTreeNode {
	
	/**
	 * One shared instance per node; as a field initializer it is assigned only after super(parent,
	 * nodeObject) returns.
	 */
	IAction openDatabaseLogicalMaintainAction = new OpenDatabaseLogicalMaintainAction(this);

	public DatabaseLogicalMaintainNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.DB_LOGIC_SAVE_GUIDE;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openDatabaseLogicalMaintainAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openDatabaseLogicalMaintainAction;
	}
}

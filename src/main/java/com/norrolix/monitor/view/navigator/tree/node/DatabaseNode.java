/*
 * Leaf tree node using Images.DATABASE for both states, with one OpenDatabaseViewAction that
 * answers both single-action and double-click requests.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenDatabaseViewAction;

import org.eclipse.jface.action.IAction;

public class DatabaseNode extends MonitorTreeNode {
	
	/**
	 * Bound to this node at creation; because both getters return this same object, any state the
	 * action keeps is shared between them.
	 */
	IAction openDatabaseViewAction = new OpenDatabaseViewAction(this);

	public DatabaseNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.DATABASE;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {openDatabaseViewAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openDatabaseViewAction;
	}
}

/*
 * Leaf navigator node that uses one OpenSqlViewAction, built around this node, as both its only
 * single-selection action and its double-click action, and shows the SQL image whether expanded or
 * collapsed.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenSqlViewAction;

import org.eclipse.jface.action.IAction;

public class SqlNode extends MonitorTreeNode {
	IAction openSqlViewAction = new OpenSqlViewAction(this);

	public SqlNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.SQL;
	}
	
	public String getExpandImage() {
		return getCollapseImage();
	}

	/**
	 * Builds a new one-element array on each call, always wrapping the same action.
	 */
	public IAction[] getSingleActions() {
		return new IAction[] { openSqlViewAction };
	}
	

	public IAction getDoubleClickAction() {
		return openSqlViewAction;
	}
}

/*
 * Leaf navigator node whose single-selection and double-click actions are one
 * OpenTransactionViewAction built around this node, showing the TRANSACTION image whether expanded
 * or collapsed.
 */
package com.norrolix.monitor.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.view.navigator.tree.action.OpenTransactionViewAction;

import org.eclipse.jface.action.IAction;

public class TransactionNode extends MonitorTreeNode {
	/**
	 * Built once per node during construction and shared by both action getters.
	 */
	IAction openTransactionViewAction = new OpenTransactionViewAction(this);

	public TransactionNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.TRANSACTION;
	}
	
	public String getExpandImage() {
		return getCollapseImage();
	}

	public IAction[] getSingleActions() {
		return new IAction[] { openTransactionViewAction };
	}

	public IAction getDoubleClickAction() {
		return openTransactionViewAction;
	}

}

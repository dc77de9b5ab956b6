package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.dialog.ExceptionDialog;

/**
 * An action on one navigator node. run() makes the node's session the current one (the DAOs work on it), calls
 * doRun() and reports what it throws.
 */
public abstract class TreeNodeAction extends ActionBase {

	protected ITreeNode treeNode;

	public TreeNodeAction(String text, ITreeNode treeNode) {
		super(text);
		this.treeNode = treeNode;
	}

	protected abstract void doRun() throws Exception;

	@Override
	public void run() {
		if (treeNode instanceof NavigatorTreeNode && ((NavigatorTreeNode) treeNode).getSession() != null) {
			SessionContext.setCurrentSession(((NavigatorTreeNode) treeNode).getSession());
		}
		try {
			doRun();
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
		}
	}
}

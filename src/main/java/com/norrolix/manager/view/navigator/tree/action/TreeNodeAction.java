package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.dialog.ExceptionDialog;

/**
 * An action on one navigator node. run() calls doRun() and reports what it throws.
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
		try {
			doRun();
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
		}
	}
}

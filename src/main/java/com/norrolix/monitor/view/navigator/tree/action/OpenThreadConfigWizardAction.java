/*
 * Opens the ThreadConfigWizardDialog on the workbench's active shell when the action runs. No node
 * data is passed to it.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.dialog.ThreadConfigWizardDialog;
import com.norrolix.tool.WorkbenchManager;

public class OpenThreadConfigWizardAction extends TreeNodeAction {

	public OpenThreadConfigWizardAction(NavigatorTreeNode treeNode) {
		super(Messages.getMessage("action.thread.set"), treeNode);
	}

	@Override
	public void doRun() {
		ThreadConfigWizardDialog dialog = new ThreadConfigWizardDialog (
				WorkbenchManager.getActiveShell() );
		// The dialog's return code is ignored, so this action does nothing after the dialog
		// closes.
		dialog.open();
	}

}

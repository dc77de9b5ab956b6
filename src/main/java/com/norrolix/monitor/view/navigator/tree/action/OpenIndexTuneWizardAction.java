/*
 * Shows the index tuning wizard dialog, parented to the active workbench shell, when the action
 * runs.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.dialog.IndexTuneWizardDialog;
import com.norrolix.tool.WorkbenchManager;

public class OpenIndexTuneWizardAction extends TreeNodeAction {

	public OpenIndexTuneWizardAction(NavigatorTreeNode node) {
		super(Messages.getMessage("action.index.set"), node);
	}

	@Override
	public void doRun() {
		// The selected tree node plays no part; only the active shell goes to the dialog.
		IndexTuneWizardDialog dialog = new IndexTuneWizardDialog(WorkbenchManager.getActiveShell());
		// The return code of open is discarded, so no follow-up happens after the dialog closes.
		dialog.open();
	}

}

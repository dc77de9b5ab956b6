/*
 * Opens the logical maintenance dialog from the navigator; the node only goes to the base action
 * along with the label.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.dialog.DatabaseLogicalMaintainDialog;
import com.norrolix.tool.WorkbenchManager;

public class OpenDatabaseLogicalMaintainAction extends TreeNodeAction{
	
	public OpenDatabaseLogicalMaintainAction(NavigatorTreeNode node){
		super(Messages.getMessage("action.database.logicalMaintain"), node);
	}

	@Override
	public void doRun() {
		// The dialog receives just the active workbench shell, and its return code is not used.
		DatabaseLogicalMaintainDialog dialog = new DatabaseLogicalMaintainDialog(WorkbenchManager.getActiveShell());
		dialog.open();
	}
}

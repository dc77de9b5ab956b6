/*
 * Opens the physical maintenance dialog from the navigator; the node only goes to the base action
 * along with the label.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.dialog.DatabasePhysicalMaintainDialog;
import com.norrolix.tool.WorkbenchManager;

public class OpenDatabasePhysicalMaintainAction extends TreeNodeAction{
	
	public OpenDatabasePhysicalMaintainAction(NavigatorTreeNode node){
		super(Messages.getMessage("action.database.physicalMaintain"), node);
	}

	@Override
	public void doRun() {
		// The dialog receives just the active workbench shell, and whatever open returns is
		// ignored.
		DatabasePhysicalMaintainDialog dialog = new DatabasePhysicalMaintainDialog(WorkbenchManager.getActiveShell());
		dialog.open();
	}
}

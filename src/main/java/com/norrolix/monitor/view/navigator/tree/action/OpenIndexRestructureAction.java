/*
 * Shows the index restructure dialog, parented to the active workbench shell, when the action runs
 * on a tree node.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.dialog.IndexRestructureDialog;
import com.norrolix.tool.WorkbenchManager;

public class OpenIndexRestructureAction extends TreeNodeAction {

	public OpenIndexRestructureAction(NavigatorTreeNode node) {
		super(Messages.getMessage("action.index.restructure"), node);
	}

	@Override
	public void doRun() {
		// The tree node passed to the constructor is not used; the dialog gets only the shell.
		IndexRestructureDialog dialog = new IndexRestructureDialog (WorkbenchManager.getActiveShell());
		// The value returned by open is ignored, so nothing follows from how the dialog closes.
		dialog.open();
	}

}

/*
 * Opens the TransactionEditor with a TransactionEditorInput over the selected navigator node.
 * Editors open beforehand are listed, and the part WorkbenchManager returns is refreshed only if
 * it is one of them.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.TransactionEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenTransactionViewAction extends TreeNodeAction {
	public OpenTransactionViewAction(NavigatorTreeNode treeNode) {
		super(Messages.getMessage("action.view.open"), treeNode);
	}

	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		TransactionEditorInput transactionEditorInput = new TransactionEditorInput((NavigatorTreeNode) treeNode);
		// Because refs predates this call, a freshly created editor never matches below. Only a
		// reused editor is refreshed, and it must extend BaseMonitorEditor.
		curEditor = WorkbenchManager.openEditor(transactionEditorInput,
				"com.norrolix.monitor.editor.TransactionEditor", true);

		for (IEditorReference ref : refs) {
			IEditorPart teditor = (IEditorPart) ref.getEditor(false);
			if (teditor == curEditor) {
				BaseMonitorEditor editor = (BaseMonitorEditor) teditor;
				editor.refresh();
				break;
			}
		}
	}
}

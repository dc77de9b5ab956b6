/*
 * Opens the RecoverStatusEditor for the clicked tree node. The editor references are read before
 * opening, so the scan afterwards finds the returned editor only if it existed already, and that
 * reused editor is then refreshed.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.BaseMonitorEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenRecoverStatusViewAction extends TreeNodeAction {

	public OpenRecoverStatusViewAction(NavigatorTreeNode treeNode) {
		super(Messages.getMessage("action.view.open"), treeNode);
	}

	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		BaseMonitorEditorInput recoverStatusEditorInput = new BaseMonitorEditorInput((NavigatorTreeNode) treeNode);
		curEditor = WorkbenchManager.openEditor(recoverStatusEditorInput,
				"com.norrolix.monitor.editor.RecoverStatusEditor", true);

		// A new editor is not in refs, so it runs no refresh here. A reused one does, so its data
		// is brought up to date when reopened.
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

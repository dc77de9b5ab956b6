/*
 * Opens the error monitor editor for the selected tree node via an ErrEditorInput. The editor
 * references are read before the open call. If the returned editor was already among them, it gets
 * refreshed so the reused view reloads its content.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.ErrEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenErrViewAction extends TreeNodeAction {

	public OpenErrViewAction(NavigatorTreeNode node) {
		super(Messages.getMessage("action.view.open"), node);
	}
	
	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		// Captured first: a new editor created by openEditor is absent, so a fresh editor is never
		// refreshed here.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		ErrEditorInput errEditorInput = new ErrEditorInput ((NavigatorTreeNode)treeNode);
		curEditor = WorkbenchManager.openEditor(errEditorInput, "com.norrolix.monitor.editor.ErrEditor", true);
		for (IEditorReference ref:refs) {

			IEditorPart teditor = ref.getEditor(false);
			// Matches only the identical part returned by openEditor; the loop breaks after it.
			if (teditor == curEditor) {
				BaseMonitorEditor editor = (BaseMonitorEditor)teditor;
				editor.refresh();
				break;
			}
		}
	}

}

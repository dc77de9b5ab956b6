/*
 * Opens the database link monitor editor for the selected tree node, wrapping it in a
 * DblinkEditorInput. The editor references are captured before the open call. If the returned part
 * was among them, the editor was already open and is refreshed so it shows current data.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.DblinkEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenDblinkViewAction extends TreeNodeAction {

	public OpenDblinkViewAction(NavigatorTreeNode node) {
		super(Messages.getMessage("action.view.open"), node);
	}
	
	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		// Captured before openEditor on purpose: a newly created editor is absent here, so only an
		// existing editor is refreshed.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		DblinkEditorInput dblinkEditorInput = new DblinkEditorInput((NavigatorTreeNode)treeNode);
		curEditor = WorkbenchManager.openEditor(dblinkEditorInput, 
				"com.norrolix.monitor.editor.DblinkEditor", true);
		for (IEditorReference ref:refs) {

			IEditorPart teditor = ref.getEditor(false);
			// Only the exact part returned by openEditor matches, and the loop stops after it.
			if (teditor == curEditor) {
				BaseMonitorEditor editor = (BaseMonitorEditor)teditor;
				editor.refresh();
				break;
			}
		}
	}

}

/*
 * Opens the log buffer monitor editor for the selected tree node via a LogBufferEditorInput. Open
 * editor references are collected before the open call. A returned editor found among them was
 * already open and is refreshed to reload its data.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.LogBufferEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenLogBufferViewAction extends TreeNodeAction {

	public OpenLogBufferViewAction(NavigatorTreeNode node) {
		super(Messages.getMessage("action.view.open"), node);
	}
	
	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		// Collected before openEditor, so an editor the call creates is missing and is not
		// refreshed.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		LogBufferEditorInput logEditorInput = new LogBufferEditorInput ((NavigatorTreeNode)treeNode);
		curEditor = WorkbenchManager.openEditor(logEditorInput, 
				"com.norrolix.monitor.editor.LogBufferEditor", true);
		for (IEditorReference ref:refs) {

			IEditorPart teditor = ref.getEditor(false);
			// Matches only the exact part returned by openEditor, then breaks out of the loop.
			if (teditor == curEditor) {
				BaseMonitorEditor editor = (BaseMonitorEditor)teditor;
				editor.refresh();
				break;
			}
		}
	}

}

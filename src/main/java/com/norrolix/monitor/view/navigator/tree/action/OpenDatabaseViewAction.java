/*
 * Opens the DatabaseEditor for the selected node with a DatabaseEditorInput and refreshes an
 * already open instance that the workbench reuses. Exceptions from openEditor propagate out of
 * doRun.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.DatabaseEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

/**
 * @see DatabaseEditor
 * @see DatabaseEditorInput
 */
public class OpenDatabaseViewAction extends TreeNodeAction{
	
	public OpenDatabaseViewAction(NavigatorTreeNode node){
		super(Messages.getMessage("action.view.open"), node);
	}

	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		// The references are read before openEditor, so the loop can match only an editor that was
		// open beforehand; a newly created editor is not refreshed.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		DatabaseEditorInput databaseEditorInput = new DatabaseEditorInput((NavigatorTreeNode) treeNode);
		curEditor = WorkbenchManager.openEditor(databaseEditorInput, "com.norrolix.monitor.editor.DatabaseEditor",true);
		for(IEditorReference ref : refs){
			IEditorPart editorPart = ref.getEditor(false);
			if(editorPart != curEditor)continue;
			BaseMonitorEditor editor = (BaseMonitorEditor)editorPart;
			editor.refresh();
			break;
		}
	}
}

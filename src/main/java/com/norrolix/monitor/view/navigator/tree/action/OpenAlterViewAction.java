/*
 * Opens the AlterEditor for the selected node using a BaseMonitorEditorInput, and refreshes it if
 * the page already had it open. Exceptions from openEditor are not caught here and propagate out
 * of doRun.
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

/**
 * @see AlterEditor
 */
public class OpenAlterViewAction extends TreeNodeAction{
	
	public OpenAlterViewAction(NavigatorTreeNode node){
		super(Messages.getMessage("action.view.open"), node);
	}

	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		// This snapshot is taken before opening, so only an editor already in the page can match
		// below; a reused editor is refreshed and a newly created one is not.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		BaseMonitorEditorInput alterEditorInput = new BaseMonitorEditorInput((NavigatorTreeNode) treeNode);
		curEditor = WorkbenchManager.openEditor(alterEditorInput, "com.norrolix.monitor.editor.AlterEditor",true);
		for(IEditorReference ref : refs){
			IEditorPart editorPart = ref.getEditor(false);
			if(editorPart != curEditor)continue;
			BaseMonitorEditor editor = (BaseMonitorEditor)editorPart;
			editor.refresh();
			break;
		}
	}
}

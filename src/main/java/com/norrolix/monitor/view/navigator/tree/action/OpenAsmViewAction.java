/*
 * Opens the AsmEditor for the selected node with a BaseMonitorEditorInput and refreshes an
 * instance that was already open. Exceptions from openEditor propagate out of doRun.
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

public class OpenAsmViewAction extends TreeNodeAction{
	
	public OpenAsmViewAction(NavigatorTreeNode node){
		super(Messages.getMessage("action.view.open"),node);
	}

	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		// The references are captured before openEditor, so the loop finds the returned part only
		// when the workbench reused an existing editor; a new one is left as opened.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		BaseMonitorEditorInput dbEventEditorInput = new BaseMonitorEditorInput((NavigatorTreeNode) treeNode);
		curEditor = WorkbenchManager.openEditor(dbEventEditorInput, "com.norrolix.monitor.editor.AsmEditor",true);
		for(IEditorReference ref : refs){
			IEditorPart editorPart = ref.getEditor(false);
			if(editorPart != curEditor)continue;
			BaseMonitorEditor editor = (BaseMonitorEditor)editorPart;
			editor.refresh();
			break;
		}
	}
}

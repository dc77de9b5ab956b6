/*
 * Opens the BufferEditor for the selected node with a BufferEditorInput and refreshes it when the
 * page reuses an editor that was already open. Exceptions from openEditor propagate out of doRun.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.BufferEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenBufferViewAction extends TreeNodeAction{
	
	public OpenBufferViewAction(NavigatorTreeNode node){
		super(Messages.getMessage("action.view.open"), node);
	}

	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		// Taken before opening, so a fresh editor is absent from this array and only a reused one
		// reaches refresh below.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		BufferEditorInput bufferEditorInput = new BufferEditorInput((NavigatorTreeNode) treeNode);
		curEditor = WorkbenchManager.openEditor(bufferEditorInput, "com.norrolix.monitor.editor.BufferEditor",true);
		for(IEditorReference ref : refs){
			IEditorPart editorPart = ref.getEditor(false);
			if(editorPart != curEditor)continue;
			BaseMonitorEditor editor = (BaseMonitorEditor)editorPart;
			editor.refresh();
			break;
		}
	}
}

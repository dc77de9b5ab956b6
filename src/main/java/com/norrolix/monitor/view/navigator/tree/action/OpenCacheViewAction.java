/*
 * Opens the CacheEditor for the selected node with a CacheEditorInput. When the workbench hands
 * back an editor that was already open, that editor is refreshed. Open errors propagate out of
 * doRun.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.CacheEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

/**
 * @see CacheEditor
 * @see CacheEditorInput
 */
public class OpenCacheViewAction extends TreeNodeAction{
	
	public OpenCacheViewAction(NavigatorTreeNode node){
		super(Messages.getMessage("action.view.open"), node);
	}

	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		// The snapshot precedes openEditor, so the identity check below succeeds only for a
		// previously open editor; a newly created one is not refreshed.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		CacheEditorInput cacheEditorInput = new CacheEditorInput((NavigatorTreeNode) treeNode);
		curEditor = WorkbenchManager.openEditor(cacheEditorInput, "com.norrolix.monitor.editor.CacheEditor",true);
		for(IEditorReference ref : refs){
			IEditorPart editorPart = ref.getEditor(false);
			if(editorPart != curEditor)continue;
			BaseMonitorEditor editor = (BaseMonitorEditor)editorPart;
			editor.refresh();
			break;
		}
	}
}

/*
 * Opens the MPP data distribution editor for the selected node with a BaseMonitorEditorInput and
 * refreshes it if it was already open. Open errors propagate out of doRun.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditorInput;
import com.norrolix.monitor.editor.mpp.MPPDataDistributeEditor;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenDataDistributeViewAction extends TreeNodeAction{
	
	public OpenDataDistributeViewAction(NavigatorTreeNode node){
		super(Messages.getMessage("action.view.open"), node);
	}
	
	@Override
	public void doRun() throws Exception{
		IEditorPart curEditor = null;
		// Captured before opening, so only an editor that existed beforehand can match the
		// returned part and be refreshed.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		BaseMonitorEditorInput input = new BaseMonitorEditorInput((NavigatorTreeNode) treeNode);
		curEditor = WorkbenchManager.openEditor(input, "com.norrolix.monitor.editor.mpp.MPPDataDistributeEditor", true);
		for(IEditorReference ref : refs){
			IEditorPart editorPart = ref.getEditor(false);
			if(editorPart != curEditor)continue;
			// The matched part is cast to MPPDataDistributeEditor rather than BaseMonitorEditor,
			// because refresh is called through that type.
			MPPDataDistributeEditor editor = (MPPDataDistributeEditor)editorPart;
			editor.refresh();
			break;
		}
	}
}

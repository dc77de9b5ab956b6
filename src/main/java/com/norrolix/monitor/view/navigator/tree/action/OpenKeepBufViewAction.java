/*
 * Opens the keep-buffer monitor editor for the selected tree node, wrapping it in a
 * BaseMonitorEditorInput. The references of open editors are taken first. If the editor returned
 * by the open call is among them, it already existed and is refreshed.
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

public class OpenKeepBufViewAction extends TreeNodeAction {

	public OpenKeepBufViewAction(NavigatorTreeNode node) {
		super(Messages.getMessage("action.view.open"), node);
	}
	
	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		// Snapshot before opening: an editor created by this call is not in it, so only a reused
		// one is refreshed.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		BaseMonitorEditorInput keepBufEditorInput = new BaseMonitorEditorInput ((NavigatorTreeNode)treeNode);
		curEditor = WorkbenchManager.openEditor(keepBufEditorInput, 
				"com.norrolix.monitor.editor.KeepBufEditor", true);
		for (IEditorReference ref:refs) {

			IEditorPart teditor = ref.getEditor(false);
			// Reference equality with the returned part; the loop ends at the first match.
			if (teditor == curEditor) {
				// The cast requires the KeepBuf editor to be a BaseMonitorEditor.
				BaseMonitorEditor editor = (BaseMonitorEditor)teditor;
				editor.refresh();
				break;
			}
		}
	}

}

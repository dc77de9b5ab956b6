/*
 * Opens the monitor editor registered as OtherEditor for the selected tree node, using an
 * OtherEditorInput. Open editor references are taken before the open call. If the returned editor
 * is one of them, it was reused and is refreshed.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.OtherEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenOtherViewAction extends TreeNodeAction {

	public OpenOtherViewAction(NavigatorTreeNode node) {
		super(Messages.getMessage("action.view.open"), node);
	}
	
	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		// Snapshot before opening; a freshly created editor is absent and gets no refresh.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		OtherEditorInput captureEditorInput = new OtherEditorInput ((NavigatorTreeNode)treeNode);
		curEditor = WorkbenchManager.openEditor(captureEditorInput, 
				"com.norrolix.monitor.editor.OtherEditor", true);
		for (IEditorReference ref:refs) {

			IEditorPart teditor = ref.getEditor(false);
			// Only the exact part returned by openEditor matches; the loop stops at it.
			if (teditor == curEditor) {
				// The OtherEditor class must extend BaseMonitorEditor, or this cast throws.
				BaseMonitorEditor editor = (BaseMonitorEditor)teditor;
				editor.refresh();
				break;
			}
		}
	}

}

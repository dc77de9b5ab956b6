/*
 * Opens the database event monitor editor for the selected navigator tree node and refreshes it
 * when it was already open. The node is wrapped in a BaseMonitorEditorInput and opened under the
 * DbEvent editor id. The open editors are listed before the open call, so only a reused editor can
 * match the returned part.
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

public class OpenDbEventViewAction extends TreeNodeAction {

	public OpenDbEventViewAction(NavigatorTreeNode node) {
		super(Messages.getMessage("action.view.open"), node);
	}
	
	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		// Listed before opening, so an editor created by this call is not in the array and gets no
		// refresh here.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		BaseMonitorEditorInput dbEventEditorInput = new BaseMonitorEditorInput ((NavigatorTreeNode)treeNode);
		curEditor = WorkbenchManager.openEditor(dbEventEditorInput, "com.norrolix.monitor.editor.DbEventEditor", true);
		for (IEditorReference ref:refs) {

			IEditorPart teditor = ref.getEditor(false);
			// Identity comparison: it only matches the very part returned by openEditor, and the
			// break stops after that first match.
			if (teditor == curEditor) {
				// The cast needs the DbEvent editor class to extend BaseMonitorEditor; otherwise a
				// ClassCastException leaves doRun.
				BaseMonitorEditor editor = (BaseMonitorEditor)teditor;
				editor.refresh();
				break;
			}
		}
	}

}

/*
 * Opens the SessionEditor, built from a SessionEditorInput over the selected node. It snapshots
 * existing editor references, opens or reuses the editor, then refreshes the returned part only if
 * it appears in that snapshot.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.SessionEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenSessionViewAction extends TreeNodeAction {

	public OpenSessionViewAction(NavigatorTreeNode treeNode) {
		super(Messages.getMessage("action.view.open"), treeNode);
	}

	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		SessionEditorInput sessionEditorInput = new SessionEditorInput((NavigatorTreeNode) treeNode);
		curEditor = WorkbenchManager.openEditor(sessionEditorInput, "com.norrolix.monitor.editor.SessionEditor", true);

		for (IEditorReference ref : refs) {
			IEditorPart teditor = (IEditorPart) ref.getEditor(false);
			// Identity test: only an editor that was open before openEditor can equal curEditor,
			// and it must extend BaseMonitorEditor for the cast.
			if (teditor == curEditor) {
				BaseMonitorEditor editor = (BaseMonitorEditor) teditor;
				editor.refresh();
				break;
			}
		}
	}

}

/*
 * Opens the RlogPkgEditor for the chosen navigator node. Any editor already open before the call
 * is recognised by identity in the earlier snapshot of references and refreshed. A newly created
 * editor is left as WorkbenchManager built it.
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

public class OpenRlogPkgViewAction extends TreeNodeAction {

	public OpenRlogPkgViewAction(NavigatorTreeNode treeNode) {
		super(Messages.getMessage("action.view.open"), treeNode);
	}

	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		// The input wraps the action's node; the cast requires that treeNode is a
		// NavigatorTreeNode.
		BaseMonitorEditorInput dbEventEditorInput = new BaseMonitorEditorInput((NavigatorTreeNode) treeNode);
		curEditor = WorkbenchManager.openEditor(dbEventEditorInput, "com.norrolix.monitor.editor.RlogPkgEditor", true);

		for (IEditorReference ref : refs) {
			IEditorPart teditor = (IEditorPart) ref.getEditor(false);
			if (teditor == curEditor) {
				BaseMonitorEditor editor = (BaseMonitorEditor) teditor;
				editor.refresh();
				break;
			}
		}
	}

}

/*
 * Opens the SqlEditor for the selected navigator node through a SqlEditorInput. The editor
 * references captured beforehand let the loop recognise a reused editor, which is then refreshed.
 * A newly created one is not.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.SqlEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenSqlViewAction extends TreeNodeAction {

	public OpenSqlViewAction(NavigatorTreeNode treeNode) {
		super(Messages.getMessage("action.view.open"), treeNode);
	}

	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		// The cast assumes treeNode is a NavigatorTreeNode; any other node type fails here with
		// ClassCastException.
		SqlEditorInput sqlEditorInput = new SqlEditorInput((NavigatorTreeNode) treeNode);
		curEditor = WorkbenchManager.openEditor(sqlEditorInput, "com.norrolix.monitor.editor.SqlEditor", true);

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

/*
 * Opens the SqlFileAnalyEditor with a SqlFileAnalyEditorInput over the clicked node. Editors are
 * listed before opening so that an editor WorkbenchManager reuses, rather than creates, can be
 * found and refreshed.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.SqlFileAnalyEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenSqlFileAnalyViewAction extends TreeNodeAction {

	public OpenSqlFileAnalyViewAction(NavigatorTreeNode treeNode) {
		super(Messages.getMessage("action.view.open"), treeNode);
	}

	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		SqlFileAnalyEditorInput sqlEditorInput = new SqlFileAnalyEditorInput((NavigatorTreeNode) treeNode);
		curEditor = WorkbenchManager.openEditor(sqlEditorInput, "com.norrolix.monitor.editor.SqlFileAnalyEditor", true);

		for (IEditorReference ref : refs) {
			IEditorPart teditor = (IEditorPart) ref.getEditor(false);
			if (teditor == curEditor) {
				// Refresh runs only for a reused editor. Without it, reopening would show the
				// editor's earlier state.
				BaseMonitorEditor editor = (BaseMonitorEditor) teditor;
				editor.refresh();
				break;
			}
		}
	}

}

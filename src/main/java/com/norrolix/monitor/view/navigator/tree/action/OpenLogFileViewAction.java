/*
 * Opens the log file monitor editor for the selected tree node through a LogFileEditorInput. The
 * editor references are read before opening. If the returned editor was already among them, it is
 * refreshed so the reused view reloads its content.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.LogFileEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenLogFileViewAction extends TreeNodeAction {

	public OpenLogFileViewAction(NavigatorTreeNode node) {
		super(Messages.getMessage("action.view.open"), node);
	}
	
	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		// Taken before the open call on purpose; a newly created editor is absent and gets no
		// refresh.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		LogFileEditorInput logEditorInput = new LogFileEditorInput ((NavigatorTreeNode)treeNode);
		curEditor = WorkbenchManager.openEditor(logEditorInput, 
				"com.norrolix.monitor.editor.LogFileEditor", true);
		for (IEditorReference ref:refs) {

			IEditorPart teditor = ref.getEditor(false);
			// Reference comparison with the returned part; only the first match is refreshed.
			if (teditor == curEditor) {
				BaseMonitorEditor editor = (BaseMonitorEditor)teditor;
				editor.refresh();
				break;
			}
		}
	}

}

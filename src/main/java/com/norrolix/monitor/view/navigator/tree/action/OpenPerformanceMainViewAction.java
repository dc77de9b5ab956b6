/*
 * Tree action that opens the PerformanceMainEditor for the clicked navigator node, refreshing it
 * only when it was already open. The page's editor references are read first, then
 * WorkbenchManager opens or reuses the editor, and the returned part is looked up in that earlier
 * list.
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

public class OpenPerformanceMainViewAction extends TreeNodeAction {

	public OpenPerformanceMainViewAction(NavigatorTreeNode treeNode) {
		super(Messages.getMessage("action.open.performancemain"), treeNode);
	}

	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		// The list is taken before openEditor, so a freshly created editor is absent from it and
		// only a reused one matches below.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		BaseMonitorEditorInput performanceMainEditorInput = new BaseMonitorEditorInput((NavigatorTreeNode) treeNode);
		curEditor = WorkbenchManager.openEditor(performanceMainEditorInput,
				"com.norrolix.monitor.editor.PerformanceMainEditor", true);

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

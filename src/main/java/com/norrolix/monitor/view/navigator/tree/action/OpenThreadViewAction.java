/*
 * Opens the ThreadEditor for a tree node, wrapping it in a ThreadEditorInput. Editor references
 * are captured before opening, so only an editor that was already open, and is returned again,
 * gets refreshed.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.ThreadEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenThreadViewAction extends TreeNodeAction {
	/**
	 * This constructor accepts any ITreeNode, but doRun casts it to NavigatorTreeNode. Passing
	 * another implementation fails only when the action runs.
	 */
	public OpenThreadViewAction(ITreeNode treeNode) {
		super(Messages.getMessage("action.view.open"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		IEditorPart curEditor = null;
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		ThreadEditorInput detailEditorInput = new ThreadEditorInput((NavigatorTreeNode) treeNode);
		curEditor = WorkbenchManager.openEditor(detailEditorInput, "com.norrolix.monitor.editor.ThreadEditor", true);

		// refs was read before openEditor, so a match here means the editor is being reused.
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

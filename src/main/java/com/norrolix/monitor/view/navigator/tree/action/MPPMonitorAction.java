/*
 * Opens the MPP monitor editor for the selected navigator node and refreshes it when the page
 * already had that editor open. doRun takes a snapshot of the page's editor references, opens the
 * editor by id, then looks in the snapshot for the part it got back. An open failure is reported
 * in a dialog rather than thrown.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.mpp.MPPMonitorEditor;
import com.norrolix.monitor.editor.mpp.MPPMonitorEditorInput;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class MPPMonitorAction extends TreeNodeAction{
	
	public MPPMonitorAction(ITreeNode treeNode){
		super(Messages.getMessage("action.view.monitor"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		IEditorPart curEditor = null;
		// The snapshot is taken before openEditor, so the loop below can only match an editor that
		// already existed. A newly opened editor is not in this array and is not refreshed.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		MPPMonitorEditorInput input = new MPPMonitorEditorInput((NavigatorTreeNode) treeNode);
		try{
			curEditor = WorkbenchManager.openEditor(input, "com.norrolix.monitor.editor.mpp.MPPMonitorEditor", true);
		}catch(PartInitException e){
			// The failure is shown to the user and the method returns, so the refresh loop never
			// runs after a failed open.
			ExceptionDialog.showException(getShell(), Messages.getMessage("error.view.open"), e);
			return;
		}
		for(IEditorReference ref : refs){
			IEditorPart editor = ref.getEditor(false);
			if(editor != curEditor)continue;
			MPPMonitorEditor mppEditor = (MPPMonitorEditor)editor;
			mppEditor.refresh();
			break;
		}
	}
}

/*
 * Opens the DCP agent monitor editor for the selected tree node through a DcpAgentEditorInput. The
 * editor references taken beforehand let the method tell whether the returned editor already
 * existed. Only in that case is the editor refreshed, so a reused view reloads its data.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.DcpAgentEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenDcpViewAction extends TreeNodeAction {

	public OpenDcpViewAction(NavigatorTreeNode node) {
		super(Messages.getMessage("action.view.open"), node);
	}
	
	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		// Snapshot taken before opening; an editor this call creates will not appear in it and
		// gets no refresh.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		DcpAgentEditorInput dcpAgentEditorInput = new DcpAgentEditorInput((NavigatorTreeNode)treeNode);
		curEditor = WorkbenchManager.openEditor(dcpAgentEditorInput, 
				"com.norrolix.monitor.editor.DcpAgentEditor", true);
		for (IEditorReference ref:refs) {

			IEditorPart teditor = ref.getEditor(false);
			// Reference comparison against the returned part; the break ends the scan after the
			// first match.
			if (teditor == curEditor) {
				BaseMonitorEditor editor = (BaseMonitorEditor)teditor;
				editor.refresh();
				break;
			}
		}
	}

}

/*
 * Opens the TablespaceEditor with a TablespaceEditorInput built from the selected node. Existing
 * editors are listed first, so after opening, the returned part is refreshed only when it was one
 * of them.
 */
package com.norrolix.monitor.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.TablespaceEditorInput;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class OpenTableSpaceViewAction extends TreeNodeAction {

	public OpenTableSpaceViewAction(NavigatorTreeNode treeNode) {
		super(Messages.getMessage("action.view.open"), treeNode);
	}

	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		TablespaceEditorInput storageEditorInput = new TablespaceEditorInput((NavigatorTreeNode) treeNode);
		curEditor = WorkbenchManager.openEditor(storageEditorInput, "com.norrolix.monitor.editor.TablespaceEditor", true);

		// A linear scan over refs by identity. If the returned editor was newly created, no
		// element matches and nothing is refreshed.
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

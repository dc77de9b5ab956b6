/*
 * Opens the DCR configuration monitor editor for the selected tree node, using a plain
 * BaseMonitorEditorInput. The open editors are collected before the open call. When the returned
 * editor is one of them, it was already showing and is refreshed.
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

public class OpenDcrCfgViewAction extends TreeNodeAction {

	public OpenDcrCfgViewAction(NavigatorTreeNode node) {
		super(Messages.getMessage("action.view.open"), node);
	}
	
	@Override
	public void doRun() throws Exception {
		IEditorPart curEditor = null;
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		// The variable name does not match this editor; the input holds the selected node for the
		// DcrCfg editor.
		BaseMonitorEditorInput dbEventEditorInput = new BaseMonitorEditorInput ((NavigatorTreeNode)treeNode);
		curEditor = WorkbenchManager.openEditor(dbEventEditorInput, "com.norrolix.monitor.editor.DcrCfgEditor", true);
		// Refs predates the open call, so a match means an existing editor was reused.
		for (IEditorReference ref:refs) {

			IEditorPart teditor = ref.getEditor(false);
			if (teditor == curEditor) {
				// The editor registered under this id must extend BaseMonitorEditor or the cast
				// throws.
				BaseMonitorEditor editor = (BaseMonitorEditor)teditor;
				editor.refresh();
				break;
			}
		}
	}

}

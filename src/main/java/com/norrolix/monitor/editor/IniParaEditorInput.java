/*
 * Editor input that wraps a navigator tree node by passing it straight to the base input.
 */
package com.norrolix.monitor.editor;

import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class IniParaEditorInput extends BaseMonitorEditorInput {
	
	public IniParaEditorInput(NavigatorTreeNode treeNode) {
		super(treeNode);
	}
}

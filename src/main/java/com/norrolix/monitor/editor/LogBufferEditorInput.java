/*
 * Editor input that passes its navigator tree node straight to the base input class.
 */
package com.norrolix.monitor.editor;

import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class LogBufferEditorInput extends BaseMonitorEditorInput {

	public LogBufferEditorInput(NavigatorTreeNode treeNode) {
		super(treeNode);
	}
}

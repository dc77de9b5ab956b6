package com.norrolix.monitor.editor;

import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

/**
 * Editor input of the LogFileEditor; it only wraps the tree node.
 */
public class LogFileEditorInput extends BaseMonitorEditorInput {

	public LogFileEditorInput(NavigatorTreeNode treeNode) {
		super(treeNode);
	}
}

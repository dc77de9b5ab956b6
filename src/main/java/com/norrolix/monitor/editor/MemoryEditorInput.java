package com.norrolix.monitor.editor;

import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

/**
 * Editor input of the MemoryEditor; it only wraps the tree node.
 */
public class MemoryEditorInput extends BaseMonitorEditorInput {

	public MemoryEditorInput(NavigatorTreeNode treeNode) {
		super(treeNode);
	}
}

package com.norrolix.monitor.editor;

import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

/**
 * Editor input of the OtherEditor; it only wraps the tree node.
 */
public class OtherEditorInput extends BaseMonitorEditorInput {

	public OtherEditorInput(NavigatorTreeNode treeNode) {
		super(treeNode);
	}
}

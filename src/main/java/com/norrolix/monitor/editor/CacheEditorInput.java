/*
 * Input type for cache editors; its behavior is all inherited.
 */
package com.norrolix.monitor.editor;

import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class CacheEditorInput extends BaseMonitorEditorInput {

	public CacheEditorInput(NavigatorTreeNode treeNode) {
		super(treeNode);
	}

}

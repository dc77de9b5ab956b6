/*
 * Input type for buffer editors; its behavior is all inherited.
 */
package com.norrolix.monitor.editor;

import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class BufferEditorInput extends BaseMonitorEditorInput {

	public BufferEditorInput(NavigatorTreeNode treeNode) {
		super(treeNode);
	}

}

/*
 * Editor input that wraps a navigator tree node, adding nothing beyond the base constructor.
 */
package com.norrolix.monitor.editor;

import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class SqlEditorInput extends BaseMonitorEditorInput {

	public SqlEditorInput(NavigatorTreeNode node) {
		super(node);
	}
}

/*
 * Editor input for SQL file analysis that only passes its navigator tree node to the base input.
 */
package com.norrolix.monitor.editor;

import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class SqlFileAnalyEditorInput extends BaseMonitorEditorInput {

	public SqlFileAnalyEditorInput(NavigatorTreeNode node) {
		super(node);
	}
}

/*
 * Editor input that passes its navigator tree node unchanged to BaseMonitorEditorInput.
 */
package com.norrolix.monitor.editor;

import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class TablespaceEditorInput extends BaseMonitorEditorInput {

    public TablespaceEditorInput(NavigatorTreeNode treeNode) {
        super(treeNode);
    }
}

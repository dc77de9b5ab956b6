/*
 * Editor input that just passes the navigator tree node to the base input.
 */
package com.norrolix.monitor.editor;

import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class ErrEditorInput extends BaseMonitorEditorInput {
    public ErrEditorInput(NavigatorTreeNode treeNode) {
        super(treeNode);
    }
}

/*
 * Editor input that only passes its navigator tree node to the base input.
 */
package com.norrolix.monitor.editor;

import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class StatisticsEditorInput extends BaseMonitorEditorInput
{
    public StatisticsEditorInput(NavigatorTreeNode treeNode)
    {
        super(treeNode);
    }
}

/*
 * Editor for buffer pool monitoring; it builds a BufferForm from the tree node's MonitorObject and
 * supplies its help context ID.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class BufferEditor extends BaseMonitorEditor {
    public static final String ID = "com.norrolix.monitor.editor.BufferEditor";

    @Override
    protected BaseMonitorForm createContentForm(Composite parent) {
        // Assumes the node object is a MonitorObject; input has already been set by
        // createPartControl.
        return new BufferForm(parent, (MonitorObject) input.getTreeNode().getNodeObject());
    }

    @Override
    protected String getHelp() {
        return "com.norrolix.monitor.BufferView";
    }

}

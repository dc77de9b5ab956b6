/*
 * Editor that shows a TablespaceForm for the monitor object held by its input's tree node, and
 * gives a fixed help context id.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class TablespaceEditor extends BaseMonitorEditor {
    public static final String ID = "com.norrolix.monitor.editor.TablespaceEditor";

    @Override
    protected String getHelp() {
        return "com.norrolix.monitor.TablespaceView";
    }

    @Override
    protected BaseMonitorForm createContentForm(Composite parent) {
        return new TablespaceForm(parent, (MonitorObject) input.getTreeNode().getNodeObject());
    }
}

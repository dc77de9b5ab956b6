/*
 * Editor that opens the rapply log task form for the monitor object stored in its input's
 * navigator tree node and supplies the help context for that view.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class RapplyLogTaskEditor extends BaseMonitorEditor {

    public static final String ID = "com.norrolix.monitor.editor.RapplyLogTaskEditor";

    @Override
    protected String getHelp() {
        return "com.norrolix.monitor.RapplyLogTaskView";
    }

    @Override
    protected BaseMonitorForm createContentForm(Composite comp) {
        return new RapplyLogTaskForm(comp, (MonitorObject) input.getTreeNode().getNodeObject());
    }

}

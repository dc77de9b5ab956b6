/*
 * Editor that opens the recover status form for the monitor object held in its input's navigator
 * tree node and supplies that view's help context.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class RecoverStatusEditor extends BaseMonitorEditor {

    public final static String ID = "com.norrolix.monitor.editor.RecoverStatusEditor";

    @Override
    protected String getHelp() {
        return "com.norrolix.monitor.RecoverStatusView";
    }

    @Override
    protected BaseMonitorForm createContentForm(Composite comp) {
        return new RecoverStatusForm(comp, (MonitorObject) input.getTreeNode().getNodeObject());
    }

}

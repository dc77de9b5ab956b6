/*
 * Editor that opens the rlog package form for the monitor object held by its input's navigator
 * tree node and supplies that view's help context.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class RlogPkgEditor extends BaseMonitorEditor {

    public final static String ID = "com.norrolix.monitor.editor.RlogPkgEditor";

    @Override
    protected String getHelp() {
        return "com.norrolix.monitor.RlogPkgView";
    }

    @Override
    protected BaseMonitorForm createContentForm(Composite comp) {
        return new RlogPkgForm(comp, (MonitorObject) input.getTreeNode().getNodeObject());
    }

}

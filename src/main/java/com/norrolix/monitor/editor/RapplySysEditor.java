/*
 * Editor that opens the rapply system form for the monitor object held by its input's navigator
 * tree node and supplies that view's help context.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class RapplySysEditor extends BaseMonitorEditor {

    public static final String ID = "com.norrolix.monitor.editor.RapplySysEditor";

    @Override
    protected String getHelp() {
        return "com.norrolix.monitor.RapplySysView";
    }

    @Override
    protected BaseMonitorForm createContentForm(Composite comp) {
        return new RapplySysForm(comp, (MonitorObject) input.getTreeNode().getNodeObject());
    }

}

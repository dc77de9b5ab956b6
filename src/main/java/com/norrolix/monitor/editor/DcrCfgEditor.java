/*
 * Editor that opens a DcrCfgForm on its tree node's MonitorObject and supplies a fixed help
 * context id.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;

import org.eclipse.swt.widgets.Composite;

public class DcrCfgEditor extends BaseMonitorEditor {

    public static final String ID = "com.norrolix.monitor.editor.DcrCfgEditor"; //$NON-NLS-1$

    @Override
    protected String getHelp() {
        // Help context id for this editor, whatever node is open.
        return "com.norrolix.monitor.DcrCfgView"; //$NON-NLS-1$
    }

    @Override
    protected BaseMonitorForm createContentForm(Composite parent) {
        return new DcrCfgForm(parent,
                (MonitorObject) input.getTreeNode().getNodeObject());
    }
}

/*
 * Editor that opens an ErrForm on its tree node's MonitorObject and picks a help context id from
 * the type of that object.
 */
package com.norrolix.monitor.editor;

import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.RuntimeErr;

import org.eclipse.swt.widgets.Composite;

public class ErrEditor extends BaseMonitorEditor {
    public static final String ID = "com.norrolix.monitor.editor.ErrEditor";

    @Override
    protected String getHelp() {
        MonitorObject obj = (MonitorObject) input.getTreeNode().getNodeObject();
        // RuntimeErr nodes get the first help id. Any other object, including null, falls through
        // to the second.
        if (obj instanceof RuntimeErr) {
            return "com.norrolix.monitor.RuntimerErrView";
        }
        return "com.norrolix.monitor.DeadLockView";
    }

    @Override
    protected BaseMonitorForm createContentForm(Composite parent) {
        return new ErrForm(parent, (MonitorObject) input.getTreeNode().getNodeObject());
    }
}

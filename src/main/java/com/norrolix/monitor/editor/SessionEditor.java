package com.norrolix.monitor.editor;

import com.norrolix.common.util.StringUtil;

import org.eclipse.swt.widgets.Composite;

/**
 * Editor that lists sessions, optionally filtered to one monitor object.
 */
public class SessionEditor extends BaseMonitorEditor {

    public static final String ID = "com.norrolix.monitor.editor.SessionEditor";

    /**
     * Creates a new SessionEditor.
     */
    public SessionEditor() {
        super();
    }

    /**
     * Creates the session form, filtered by the monitor object's id if it has one.
     *
     * @param comp
     *            Composite
     */
    protected BaseMonitorForm createContentForm(Composite comp) {
        // Works with either SessionEditorInput constructor, since it reads the monitor object, not
        // the tree node.
        SessionEditorInput input = (SessionEditorInput) getEditorInput();
        BaseMonitorForm mf = new SessionForm(comp, input.getMonitorObject());
        // An empty or null id leaves the form unfiltered.
        if (!StringUtil.isEmpty(input.getMonitorObject().getId()))
            ((SessionForm) mf).setSessionFilter(input.getMonitorObject().getId());
        return mf;
    }

    @Override
    protected String getHelp() {
        return "com.norrolix.monitor.SessionView";
    }
}

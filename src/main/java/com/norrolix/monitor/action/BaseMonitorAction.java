/*
 * Base for actions bound to one monitor form: run records the form's site id and makes the form's
 * session current, and only then calls the subclass's doRun.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.monitor.editor.AbstractMonitorForm;
import com.norrolix.tool.action.ActionBase;

/**
 * 抽象的操作类
 * 
 * 
 */
public abstract class BaseMonitorAction extends ActionBase {

    protected AbstractMonitorForm view;

    protected Long siteId;

    public BaseMonitorAction(AbstractMonitorForm view, String name) {
        super(name);
        this.view = view;
    }

    public BaseMonitorAction(AbstractMonitorForm view, String name, int style) {
        super(name, style);
        this.view = view;
    }

    public void run() {
        siteId = view.getSiteId();
        // Set before doRun so any data access inside a subclass runs under this form's session.
        SessionContext.setCurrentSession(view.getSession());
        doRun();
    }

    protected abstract void doRun();
}

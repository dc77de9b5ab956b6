/*
 * A check-box toolbar action that turns a monitor form's automatic refresh on or off; each run
 * reads the checked state, relabels the action to name the opposite command, and calls the form's
 * enable or disable method.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.editor.AbstractMonitorForm;
import com.norrolix.monitor.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 自动刷新视图的Action
 * 
 * 
 */
public class AutoRefreshAction extends BaseMonitorAction {

    public AutoRefreshAction(AbstractMonitorForm form) {
        super(form, Messages.getMessage("action.autorefresh.start.title"), IAction.AS_CHECK_BOX); //$NON-NLS-1$
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.AUTOREFRESH));
        setDisabledImageDescriptor(ImageFactory
                .getImageDescriptor(Images.AUTOREFRESH_DISABLED));
    }

    /**
     * Checked means auto refresh is wanted now, so the label switches to the stop text and the
     * next click reads as stopping it.
     */
    protected void doRun() {
        if (isChecked()) {
            setText(Messages.getMessage("action.autorefresh.stop.title")); //$NON-NLS-1$
            view.enableAutoRefresh();
        } else {
            setText(Messages.getMessage("action.autorefresh.start.title")); //$NON-NLS-1$
            view.disableAutoRefresh();
        }
    }
}

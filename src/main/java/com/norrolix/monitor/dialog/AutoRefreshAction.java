/*
 * Check-box toolbar action that turns auto refresh on or off in a BasePerformanceGraphDialog and
 * switches its label between start and stop.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.action.ActionBase;

import org.eclipse.jface.action.IAction;

class AutoRefreshAction extends ActionBase {

    private BasePerformanceGraphDialog dlg;

    public AutoRefreshAction(BasePerformanceGraphDialog dlg) {
        // AS_CHECK_BOX starts the action unchecked, matching the start label set here.
        super(Messages.getMessage("action.autorefresh.start.title"), IAction.AS_CHECK_BOX);
        this.dlg = dlg;
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.AUTOREFRESH));
        setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.AUTOREFRESH_DISABLED));
    }

    @Override
    public void run() {
        // JFace toggles the checked state before calling run, so checked here means auto refresh
        // was just turned on.
        if (isChecked()) {
            setText(Messages.getMessage("action.autorefresh.stop.title"));
            dlg.enableAutoRefresh();
        } else {
            setText(Messages.getMessage("action.autorefresh.start.title"));
            dlg.disableAutoRefresh();
        }
    }
}

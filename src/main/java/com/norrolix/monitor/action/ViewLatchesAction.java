/*
 * Opens the latch dialog for the thread form's current thread, using the inherited siteId. A
 * disabled-state image is registered as well.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewLatchesDialog;
import com.norrolix.monitor.editor.ThreadForm;
import com.norrolix.monitor.resource.image.Images;

public class ViewLatchesAction extends BaseMonitorAction{

	public ViewLatchesAction(ThreadForm view) {
		super(view, Messages.getMessage("action.latches.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.LATCHES));
		setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.LATCHES_DISABLED));
	}

    /**
     * 查看当前线程的Latch信息
     */
	public void doRun() {
		// The thread ID text must be a decimal integer; otherwise Long.parseLong throws before the
		// dialog is created.
		ViewLatchesDialog dlg = new ViewLatchesDialog(getShell(), Long.parseLong(((ThreadForm)view).getThreadID()), siteId);
		dlg.open();
	}

}

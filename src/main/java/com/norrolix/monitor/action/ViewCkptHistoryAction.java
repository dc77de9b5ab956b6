/*
 * Opens the checkpoint history dialog for the thread form's current thread, using the inherited
 * siteId.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewCkptHistoryDialog;
import com.norrolix.monitor.editor.ThreadForm;
import com.norrolix.monitor.resource.image.Images;

public class ViewCkptHistoryAction extends BaseMonitorAction{

	public ViewCkptHistoryAction(ThreadForm view) {
		super(view, Messages.getMessage("action.ckpthistory.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.CKPT));
	}

	/**
	 * 查看当前线程的检查点历史
	 */
	public void doRun() {
		ViewCkptHistoryDialog dlg = new ViewCkptHistoryDialog(getShell(), siteId);
		// The thread ID text must be a decimal integer; otherwise Long.parseLong throws before the
		// dialog opens.
		dlg.setThreadID(Long.parseLong(((ThreadForm)view).getThreadID()));
		dlg.open();
	}

}

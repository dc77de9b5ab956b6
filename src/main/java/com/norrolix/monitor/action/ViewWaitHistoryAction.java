/*
 * Opens the wait history dialog narrowed to either the transaction or the thread of the owning
 * form, whichever ID the form holds.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewWaitHistoryDialog;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.resource.image.Images;

/**
 * 查看数据库历史等待信息
 */
public class ViewWaitHistoryAction extends BaseMonitorAction {
	
	public ViewWaitHistoryAction(BaseMonitorForm view) {
		super(view, Messages.getMessage("action.waithistory.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.WAITING_HISTORY));
	}

	@Override
	public void doRun() {
		ViewWaitHistoryDialog dlg = new ViewWaitHistoryDialog(view.getShell(), siteId);
		if(((BaseMonitorForm) view).getTrxID() != null) {
			dlg.setTrxid(Long.parseLong(((BaseMonitorForm)view).getTrxID()));
			dlg.setThreadid(null);
		}
		// This check runs last, so when both IDs are set the thread ID wins and the transaction ID
		// is cleared. When neither is set, the dialog opens with no ID given.
		if(((BaseMonitorForm) view).getThreadID() != null) {
			dlg.setTrxid(null);
			dlg.setThreadid(Long.parseLong(((BaseMonitorForm)view).getThreadID()));
		}
		dlg.open();
	}
	
}

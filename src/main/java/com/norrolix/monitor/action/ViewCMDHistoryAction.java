/*
 * Opens the command history dialog for the form's current transaction, thread or session, passing
 * at most one of the three IDs as a number.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewCMDHistoryDialog;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.resource.image.Images;

public class ViewCMDHistoryAction extends BaseMonitorAction{

	public ViewCMDHistoryAction(BaseMonitorForm view) {
		super(view, Messages.getMessage("action.cmdhistory.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.CMD));
	}

	/**
	 * 按事务、线程或会话查看命令历史
	 */
	public void doRun() {
		ViewCMDHistoryDialog dlg = new ViewCMDHistoryDialog(getShell(), siteId);
		// The transaction ID takes precedence over the thread ID, which takes precedence over the
		// session ID, and the other two are cleared to null. When all three are null, no setter is
		// called. The chosen ID text must parse as a long.
		if(((BaseMonitorForm)view).getTrxID() != null){
			dlg.setTrxid(Long.parseLong(((BaseMonitorForm)view).getTrxID()));
			dlg.setThreadid(null);
			dlg.setSessionid(null);
		}else if(((BaseMonitorForm)view).getThreadID() != null){
			dlg.setThreadid(Long.parseLong(((BaseMonitorForm)view).getThreadID()));
			dlg.setTrxid(null);
			dlg.setSessionid(null);
		}else if(((BaseMonitorForm)view).getSessionID() != null){
			dlg.setSessionid(Long.parseLong(((BaseMonitorForm)view).getSessionID()));
			dlg.setThreadid(null);
			dlg.setTrxid(null);
		}
		dlg.open();
	}

}

/*
 * Opens a SessionStatDialog for the session shown in the owning SessionForm, passing the session
 * ID as a long together with the inherited siteId.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.SessionStatDialog;
import com.norrolix.monitor.editor.SessionForm;
import com.norrolix.monitor.resource.image.Images;

/**
 * 查看会话统计信息
 */
public class ViewSessionStatAction extends BaseMonitorAction {
	
	public ViewSessionStatAction(SessionForm view) {
		super(view, Messages.getMessage("monitor.action.sessionStat.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.SESSION));
	}

	@Override
	public void doRun() {
		// A null or non-numeric session ID makes Long.parseLong throw before the dialog is
		// created.
		SessionStatDialog dlg = new SessionStatDialog(getShell(), Long.parseLong(((SessionForm) view).getSessionID()), siteId);
		dlg.open();
	}

}

/*
 * Opens the statement history dialog for the session selected in the owning SessionForm, together
 * with the inherited siteId.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewStmtsDialog;
import com.norrolix.monitor.editor.SessionForm;
import com.norrolix.monitor.resource.image.Images;

/**
 * 会话当前SQL语句的历史执行详情
 */
public class ViewStmtsAction extends BaseMonitorAction {
	
	public ViewStmtsAction(SessionForm view) {
		super(view, Messages.getMessage("action.stmts.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.STMT));
	}

	@Override
	public void doRun() {
		ViewStmtsDialog dlg = new ViewStmtsDialog(getShell(), siteId);
		// The session ID is handed to the dialog before open(), and a null or non-numeric ID
		// throws NumberFormatException here.
		dlg.setSession_id(Long.parseLong(((SessionForm) view).getSessionID()));
		
		dlg.open();
	}

}

/*
 * Opens the SQL node history dialog for the execution shown in the owning form, which must be a
 * SqlForm even though the constructor accepts any BaseMonitorForm.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewSqlNodeHistoryDialog;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.editor.SqlForm;
import com.norrolix.monitor.resource.image.Images;

/**
 * 查看SQL执行计划
 */
public class ViewSqlNodeHistoryAction extends BaseMonitorAction {
	
	public ViewSqlNodeHistoryAction(BaseMonitorForm view) {
		super(view, Messages.getMessage("action.sqlnodehistory.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.SQLNODEHISTORY));
	}

	@Override
	public void doRun() {
		Long execId = null;
		// The exec ID string is parsed here, and null or non-numeric text throws
		// NumberFormatException, so no dialog opens.
		execId = Long.parseLong(((SqlForm)view).getExecID());
		
		ViewSqlNodeHistoryDialog dlg = new ViewSqlNodeHistoryDialog(getShell(), siteId);
		dlg.setExecID(execId);
		dlg.open();
	}

}

/*
 * Opens the purge information dialog for the inherited siteId, without reading any transaction
 * form state. A disabled-state image is registered for when the action is disabled.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewPurgeDialog;
import com.norrolix.monitor.editor.TransactionForm;
import com.norrolix.monitor.resource.image.Images;

public class ViewPurgeAction extends BaseMonitorAction{

	public ViewPurgeAction(TransactionForm view) {
		super(view, Messages.getMessage("action.purge.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.ROLLBACK));
		setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.ROLLBACK_DISABLED));
	}

	/**
	 * 查看PURGE信息
	 */
	public void doRun() {
		ViewPurgeDialog dlg = new ViewPurgeDialog(getShell(), siteId);
		dlg.open();
	}

}

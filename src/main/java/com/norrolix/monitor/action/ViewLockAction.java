/*
 * Opens the lock dialog for the transaction form's current transaction, using the inherited
 * siteId.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewLockDialog;
import com.norrolix.monitor.editor.TransactionForm;
import com.norrolix.monitor.resource.image.Images;

public class ViewLockAction extends BaseMonitorAction{

	public ViewLockAction(TransactionForm view) {
		super(view, Messages.getMessage("action.lock.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.LOCK));
	}

	/**
	 * 查看当前事务的锁信息
	 */
	public void doRun() {
		ViewLockDialog dlg = new ViewLockDialog(getShell(), siteId);
		// The transaction ID text must be a decimal integer; otherwise Long.parseLong throws
		// before the dialog opens.
		dlg.setTrx_id(Long.parseLong(((TransactionForm)view).getTrxID()));
		dlg.open();
	}

}

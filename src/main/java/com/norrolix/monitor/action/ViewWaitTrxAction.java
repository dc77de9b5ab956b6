/*
 * Opens the transaction wait dialog for the transaction shown in the owning TransactionForm, using
 * the inherited siteId.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewWaitTrxDialog;
import com.norrolix.monitor.editor.TransactionForm;
import com.norrolix.monitor.resource.image.Images;

/**
 * 查看事务等待信息
 */
public class ViewWaitTrxAction extends BaseMonitorAction {
	
	public ViewWaitTrxAction(TransactionForm view) {
		super(view, Messages.getMessage("action.waittrx.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.WAITING));
	}

	@Override
	public void doRun() {
		ViewWaitTrxDialog dlg = new ViewWaitTrxDialog(getShell(), siteId);
		// The transaction ID is parsed to a long here, and null or non-numeric text throws
		// NumberFormatException before the dialog opens.
		dlg.setTrxid(Long.parseLong(((TransactionForm)view).getTrxID()));
		dlg.open();
	}

}

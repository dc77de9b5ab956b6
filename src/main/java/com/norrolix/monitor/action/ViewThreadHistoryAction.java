/*
 * Opens the thread history dialog for the inherited siteId. Unlike its sibling actions, it passes
 * no ID taken from the owning form, only the shell and siteId.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewThreadHistoryDialog;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.resource.image.Images;

/**
 * 获取线程历史
 */
public class ViewThreadHistoryAction extends BaseMonitorAction {
	
	public ViewThreadHistoryAction(BaseMonitorForm view) {
		super(view, Messages.getMessage("action.threadhistory.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.THREADHISTORY));
	}

	@Override
	public void doRun() {
		ViewThreadHistoryDialog dlg = new ViewThreadHistoryDialog(getShell(), siteId);
		dlg.open();
	}

}

/*
 * Action that asks its monitor form to refresh, labelled with the refresh title and given enabled
 * and disabled icons; the reload itself happens in the form's refresh method.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.editor.AbstractMonitorForm;
import com.norrolix.monitor.resource.image.Images;

/**
 * 刷新视图的Action
 * 
 * 
 */
public class RefreshAction extends BaseMonitorAction {

	public RefreshAction(AbstractMonitorForm form) {
		super(form, Messages.getMessage("action.refresh.title")); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH));
		setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH_DISABLED));
	}

	protected void doRun() {
		view.refresh();
	}
}

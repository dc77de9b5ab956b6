/*
 * Action that asks its monitor form to copy, labelled with the copy menu text and given enabled
 * and disabled icons; the copying happens in the form's copy method.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.editor.AbstractMonitorForm;
import com.norrolix.monitor.resource.image.Images;

/**
 * 复制Action
 * 
 * 
 */
public class CopyAction extends BaseMonitorAction {

	public CopyAction(AbstractMonitorForm form) {
		super(form, Messages.getMessage("menu.copy")); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.COPY));
		setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.COPY_DISABLED));
	}

	protected void doRun() {
		view.copy();
	}
}

/*
 * Action that empties the table of its monitor form, using one message as both label and tooltip.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.editor.AbstractMonitorForm;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.resource.image.Images;

/**
 * 清除表格中数据
 * 
 * 
 */
public class ClearAction extends BaseMonitorAction {

	public ClearAction(AbstractMonitorForm view) {
		super(view, Messages.getMessage("action.clear.title")); //$NON-NLS-1$
		setToolTipText(Messages.getMessage("action.clear.title")); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.CLEAR_TABLE));
		setDisabledImageDescriptor(ImageFactory
						.getImageDescriptor(Images.CLEAR_TABLE_DISABLEED));
	}

	/**
	 * Reaches clear through a cast, so the form must be a BaseMonitorForm; any other form type
	 * fails with a ClassCastException.
	 */
	protected void doRun() {
		((BaseMonitorForm) view).clear();
	}
}

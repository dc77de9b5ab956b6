/*
 * Check-box action that switches condition filtering on a monitor form; each run passes the
 * checked state to the form, then applies or cancels the filter and relabels the action to name
 * the opposite command.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.editor.AbstractMonitorForm;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 设置和取消条件过滤的Action
 * 
 * 
 */
public class FilterAction extends BaseMonitorAction {

	public FilterAction(AbstractMonitorForm form) {
		super(form, Messages.getMessage("action.filter.set"), IAction.AS_CHECK_BOX); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.FILTER));
		setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.FILTER_DISABLED));
	}

	/**
	 * The filtered flag reaches the form before setFilter or cancelFilter runs, so those calls
	 * already see the new state.
	 */
	public void doRun() {
		((BaseMonitorForm) view).setFiltered(isChecked());
		if (isChecked()) {
			setText(Messages.getMessage("action.filter.cancel")); //$NON-NLS-1$
			((BaseMonitorForm) view).setFilter();
		} else {
			setText(Messages.getMessage("action.filter.set")); //$NON-NLS-1$
			((BaseMonitorForm) view).cancelFilter();
		}
	}
}

/*
 * Action that pauses and resumes monitoring on a form with one button. isStop records whether
 * monitoring is paused; each run calls the form's stop or start, flips the flag, then swaps text,
 * tooltip and icons so the button offers the opposite step.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.resource.image.Images;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * 停止和继续监控Action
 * 
 * 
 */
public class PauseResumeAction extends BaseMonitorAction {

	/**
	 * The four descriptors are built once per action and reused by both state setters.
	 */
	private ImageDescriptor resumeImage = ImageFactory.getImageDescriptor(Images.START);

	private ImageDescriptor resumeDisabledImage = ImageFactory.getImageDescriptor(Images.START_DISABLED);

	private ImageDescriptor pauseImage = ImageFactory.getImageDescriptor(Images.STOP);

	private ImageDescriptor pauseDisabledImage = ImageFactory.getImageDescriptor(Images.STOP_DISABLED);

	private boolean isStop = false;

	public PauseResumeAction(BaseMonitorForm view) {
		super(view, ""); //$NON-NLS-1$
		// isStop is always false at this point, so a new action starts in the pause look.
		if (isStop) {
			setResumeState();
		} else {
			setPauseState();
		}
	}

	/**
	 * 设置成继续状态
	 */
	private void setResumeState() {
		setText(Messages.getMessage("action.starttrace.title")); //$NON-NLS-1$
		setToolTipText(Messages.getMessage("action.starttrace.tooltip")); //$NON-NLS-1$
		setDisabledImageDescriptor(resumeDisabledImage);
		setImageDescriptor(resumeImage);
	}

	/**
	 * 设置成暂停状态
	 */
	private void setPauseState() {
		setText(Messages.getMessage("action.pausetrace.title")); //$NON-NLS-1$
		setToolTipText(Messages.getMessage("action.pausetrace.tooltip")); //$NON-NLS-1$
		setDisabledImageDescriptor(pauseDisabledImage);
		setImageDescriptor(pauseImage);

	}

	protected void doRun() {
		if (isStop) {
			((BaseMonitorForm) view).startMonitor();
			isStop = false;
			setPauseState();
		} else {
			((BaseMonitorForm) view).stopMonitor();
			isStop = true;
			setResumeState();
		}
	}
}

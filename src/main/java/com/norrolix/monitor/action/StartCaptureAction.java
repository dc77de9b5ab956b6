/*
 * Asks the database whether capture is already running, then opens the capture settings dialog
 * with that state.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.dao.IOtherDao;
import com.norrolix.monitor.dialog.CaptureDialog;
import com.norrolix.monitor.editor.AbstractMonitorForm;
import com.norrolix.monitor.resource.image.Images;

public class StartCaptureAction extends BaseMonitorAction {

	public StartCaptureAction(AbstractMonitorForm view) {
		super(view, Messages.getMessage("action.capture.setting.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.CAPTURE));
	}

	/**
	 * 查询捕获是否已启动，并打开捕获设置对话框
	 */
	public void doRun() {
		IOtherDao otherDao = DaoFactory.getDao(IOtherDao.class);
		// Stays false when the query throws, so a failed lookup still opens the dialog, which then
		// shows capture as not started.
		Boolean isStart = false;
		try {
			isStart = otherDao.isCaptureStart(null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		CaptureDialog dialog = new CaptureDialog(getShell(),
				isStart.booleanValue());
		dialog.open();
	}

}

/*
 * Saves a monitor form's table to an Excel file chosen in a save dialog, asking before overwriting
 * an existing file and showing an error dialog with the cause if saving throws.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.resource.image.Images;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * 固定列保存到Excel的Action
 * 
 * 
 */
public class SaveToExcelAction extends BaseMonitorAction {

	public SaveToExcelAction(BaseMonitorForm view) {
		super(view, Messages.getMessage("action.savetoexcel.title")); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.SAVETOEXCEL));
	}

	public void doRun() {
		if (null == view) {
			return;
		}
		String[] FILTER_NAMES = { Messages.getMessage("file.filter.xls"),
				Messages.getMessage("file.filter.xlsx") };
		String[] FILTER_EXTS = { "*.xls", "*.xlsx" };

		FileDialog dlg = new FileDialog(view.getShell(), SWT.SAVE);
		dlg.setFilterNames(FILTER_NAMES);
		dlg.setFilterExtensions(FILTER_EXTS);
		String fileName = dlg.open();

		// A null name means the dialog was cancelled. No extension is appended here, so the name
		// is used exactly as the dialog returned it.
		if (fileName != null) {
			File file = new File(fileName);
			if (file.exists()) {
				if (!SimpleMessageDialog.openQuestion(view.getShell(), Messages
						.getMessage("general.io.file.overwrite", new Object[] { fileName }))) { //$NON-NLS-1$
					return;
				}
			}
			// Throwable is caught so any failure inside saveToExcel reaches the user as a dialog
			// instead of escaping the action.
			try {
				((BaseMonitorForm) view).saveToExcel(fileName);
			} catch (Throwable t) {
				SimpleMessageDialog.openError(view.getShell(), Messages
						.getMessage("error.savetofile", new Object[] { fileName }), t); //$NON-NLS-1$
			}
		}
	}
}

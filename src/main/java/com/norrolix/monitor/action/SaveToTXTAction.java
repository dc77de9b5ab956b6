/*
 * Saves a monitor form's table to a text file picked in a save dialog, asking before replacing an
 * existing file and reporting any failure in an error dialog.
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
 * 固定列保存到TXT的Action
 * 
 * 
 */
public class SaveToTXTAction extends BaseMonitorAction {

	public SaveToTXTAction(BaseMonitorForm view) {
		super(view, Messages.getMessage("action.savetotxt.title")); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.SAVETOTXT));
	}

	public void doRun() {
		if (null == view) {
			return;
		}
		String[] FILTER_NAMES = { Messages.getMessage("file.filter.txt") }; //$NON-NLS-1$
		String[] FILTER_EXTS = { "*.txt" }; //$NON-NLS-1$

		FileDialog dlg = new FileDialog(view.getShell(), SWT.SAVE);
		dlg.setFilterNames(FILTER_NAMES);
		dlg.setFilterExtensions(FILTER_EXTS);
		String fileName = dlg.open();

		if (fileName != null) {
            // The check ignores case, so a.TXT or a.txt stays as is while report becomes
            // report.txt; the overwrite question then uses the final name.
            if (!fileName.toUpperCase().endsWith(".TXT")) { //$NON-NLS-1$
                fileName = fileName + ".txt"; //$NON-NLS-1$
            }
			File file = new File(fileName);
			if (file.exists()) {
				if (!SimpleMessageDialog.openQuestion(view.getShell(), Messages
						.getMessage("general.io.file.overwrite", new Object[] { fileName }))) { //$NON-NLS-1$
					return;
				}
			}
			// Throwable is caught so any error in saveToTXT shows up as a dialog naming the file
			// rather than escaping the action.
			try {
				((BaseMonitorForm) view).saveToTXT(fileName);
			} catch (Throwable t) {
				SimpleMessageDialog.openError(view.getShell(), Messages
						.getMessage("error.savetofile", new Object[] { fileName }), t); //$NON-NLS-1$
			}
		}
	}
}

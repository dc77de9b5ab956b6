/*
 * Saves the graph dialog's data as text. A save dialog filtered to *.txt picks the path, which
 * goes to saveToTXT once the extension and overwrite checks pass. Any Throwable from saving is
 * reported in an error dialog that names the file.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.action.ActionBase;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

class SaveToTXTAction extends ActionBase {
	
	private BasePerformanceGraphDialog graphdlg;
	
	public SaveToTXTAction(BasePerformanceGraphDialog dlg) {
		super(Messages.getMessage("action.savetotxt.title"));
		graphdlg = dlg;
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.SAVETOTXT));
	}

	@Override
	public void run() {
		// Without a graph dialog there is nothing to save, so the action does nothing.
		if(graphdlg == null)
			return;
		
		final String[] FILTER_NAMES = {Messages.getMessage("file.filter.txt")};
	    final String[] FILTER_EXTS = {"*.txt"};
	    FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
	    dlg.setFilterNames(FILTER_NAMES);
	    dlg.setFilterExtensions(FILTER_EXTS);
	    // The result is null when the user cancels the file dialog.
	    String fileName = dlg.open();
	    
	    if(fileName != null) {
	    	// The test ignores case: "out.TXT" is kept, and "out" becomes "out.txt".
	    	if(!fileName.toUpperCase().endsWith(".TXT")) {
	    		fileName += ".txt";
	    	}
	    	
	    	File file = new File(fileName);
	    	// The overwrite prompt runs after the extension is added, so it checks the path that
	    	// will be written. Declining ends the action.
	    	if (file.exists()) {
				if (!SimpleMessageDialog.openQuestion(getShell(), Messages
						.getMessage("general.io.file.overwrite", new Object[] { fileName }))) {
					return;
				}
			}
			
	    	try {
				graphdlg.saveToTXT(fileName);
			} catch (Throwable t) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.savetofile", new Object[] { fileName }), t);
			}
	    }
	}
}

package com.norrolix.common.gui.dialog;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the suite's dialogs: a JFace tray dialog with the standard dialog behaviour.
 */
public class AbstractDialog extends TrayDialog {

	public AbstractDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * A dialog whose shell has the given style (e.g. SWT.DIALOG_TRIM | SWT.RESIZE); it stays modal.
	 */
	public AbstractDialog(Shell parentShell, int shellStyle) {
		super(parentShell);
		setShellStyle(shellStyle | SWT.APPLICATION_MODAL | getDefaultOrientation());
	}
}

package com.norrolix.tool.dialog;

import org.eclipse.swt.widgets.Shell;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;

/**
 * Error dialogs for exceptions: the message, the reason (the innermost cause, e.g. the server's SQL error) and the
 * stack trace in the details.
 */
public class ExceptionDialog {

	private ExceptionDialog() {
	}

	/** Shows an error from the database or service layer; the throwable may be null. */
	public static void showException(Shell parent, String message, Throwable t) {
		SimpleMessageDialog.openError(parent, message, t);
	}

	/** Shows an error from elsewhere (files, parsing); the same dialog as showException. */
	public static void showCommonException(Shell parent, String message, Throwable t) {
		SimpleMessageDialog.openError(parent, message, t);
	}

	/** Shows an error message without a throwable. */
	public static void openError(Shell parent, String message) {
		SimpleMessageDialog.openError(parent, message);
	}
}

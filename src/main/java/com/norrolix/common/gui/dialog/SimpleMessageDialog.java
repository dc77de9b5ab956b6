package com.norrolix.common.gui.dialog;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import com.norrolix.common.i18n.Messages;

/**
 * Message boxes with the program's own titles.
 */
public class SimpleMessageDialog {

	private static final String PLUGIN_ID = "com.norrolix.monitor";

	private SimpleMessageDialog() {
	}

	public static void openError(Shell parent, String message) {
		MessageDialog.openError(parent, Messages.getMessage("dialog.title.error"), message);
	}

	/**
	 * An error box whose reason is the message of the innermost cause of the throwable and whose details hold its
	 * stack trace; a plain error box when the throwable is null.
	 */
	public static void openError(Shell parent, String message, Throwable t) {
		if (t == null) {
			openError(parent, message);
			return;
		}
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		String reason = root.getLocalizedMessage() != null ? root.getLocalizedMessage() : root.toString();
		MultiStatus status = new MultiStatus(PLUGIN_ID, 0, reason, null);
		StringWriter trace = new StringWriter();
		t.printStackTrace(new PrintWriter(trace));
		for (String line : trace.toString().split("\\R")) {
			status.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    ")));
		}
		ErrorDialog.openError(parent, Messages.getMessage("dialog.title.error"), reason.equals(message) ? null : message,
				status);
	}

	public static void openWarning(Shell parent, String message) {
		MessageDialog.openWarning(parent, Messages.getMessage("dialog.title.warning"), message);
	}

	public static void openInformation(Shell parent, String message) {
		MessageDialog.openInformation(parent, Messages.getMessage("dialog.title.information"), message);
	}

	/** A Yes/No question; true for Yes. */
	public static boolean openQuestion(Shell parent, String message) {
		return MessageDialog.openQuestion(parent, Messages.getMessage("dialog.title.question"), message);
	}

	/** An OK/Cancel confirmation; true for OK. */
	public static boolean openConfirm(Shell parent, String message) {
		return MessageDialog.openConfirm(parent, Messages.getMessage("dialog.title.confirm"), message);
	}
}

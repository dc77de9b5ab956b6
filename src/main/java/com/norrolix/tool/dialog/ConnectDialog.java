/*
 * Asks for a session's login details and connects it. createDialogArea builds one labelled text
 * field per session property, each editable only when its constructor flag allows it. okPressed
 * first parses the port, then copies the trimmed fields into the session and connects it under a
 * busy cursor. Only a successful connect makes the session current and closes the dialog. A bad
 * port leaves the session untouched, but a failed connect leaves the already copied values in it,
 * with the error shown in the dialog.
 */
package com.norrolix.tool.dialog;

import java.sql.SQLException;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

/**
 * Login dialog: OK copies the fields into the session and connects it; a failed login is shown in the dialog, which
 * stays open, so OK is returned only for a connected session (which is then the current session).
 * The flags say which fields can be changed: the name, the server (host and port), the user, the password.
 */
public class ConnectDialog extends TitleAreaDialog {

	/**
	 * Changed in place by okPressed, so the caller's object holds the typed values even when the
	 * connect fails.
	 */
	private final Session session;
	private final boolean editName;
	private final boolean editServer;
	private final boolean editUser;
	private final boolean editPassword;

	private Text nameText;
	private Text hostText;
	private Text portText;
	private Text userText;
	private Text passwordText;

	public ConnectDialog(Shell parent, Session session, boolean editName, boolean editServer, boolean editUser,
			boolean editPassword) {
		super(parent);
		this.session = session;
		this.editName = editName;
		this.editServer = editServer;
		this.editUser = editUser;
		this.editPassword = editPassword;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getMessage("dialog.connect.title"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.getMessage("dialog.connect.title"));
		setMessage(Messages.getMessage("dialog.connect.message"));
		Composite fields = new Composite(area, SWT.NONE);
		fields.setLayout(new GridLayout(2, false));
		fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		nameText = createField(fields, "dialog.connect.name", session.getName(), editName, SWT.NONE);
		hostText = createField(fields, "dialog.connect.host", session.getHost(), editServer, SWT.NONE);
		// A port of zero or less shows as an empty field rather than "0"; okPressed then rejects
		// the empty text as a bad port.
		portText = createField(fields, "dialog.connect.port", session.getPort() > 0 ? String.valueOf(session.getPort())
				: "", editServer, SWT.NONE);
		userText = createField(fields, "dialog.connect.user", session.getUserName(), editUser, SWT.NONE);
		passwordText = createField(fields, "dialog.connect.password", session.getPassword(), editPassword,
				SWT.PASSWORD);
		(hostText.getText().isEmpty() ? hostText : userText.getText().isEmpty() ? userText : passwordText).setFocus();
		return area;
	}

	/**
	 * Adds a label and a text, which take the two grid columns as one row; a null value is shown
	 * as empty and the text is about 40 characters wide.
	 */
	private Text createField(Composite parent, String labelKey, String value, boolean editable, int style) {
		new Label(parent, SWT.NONE).setText(Messages.getMessage(labelKey));
		Text text = new Text(parent, SWT.BORDER | style);
		text.setText(value == null ? "" : value);
		text.setEditable(editable);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = convertWidthInCharsToPixels(40);
		text.setLayoutData(data);
		return text;
	}

	@Override
	protected void okPressed() {
		int port;
		try {
			// Any non-integer text, including an empty field, stops here, before anything is
			// copied into the session.
			port = Integer.parseInt(portText.getText().trim());
		} catch (NumberFormatException e) {
			setErrorMessage(Messages.getMessage("dialog.connect.error.port"));
			return;
		}
		String host = hostText.getText().trim();
		session.setHost(host);
		session.setPort(port);
		session.setUserName(userText.getText().trim());
		// The password alone is not trimmed, so leading or trailing spaces stay part of it.
		session.setPassword(passwordText.getText());
		// A connection without a name (an ad-hoc one) is named after its server.
		String name = nameText.getText().trim();
		// For example, an empty name with host "db1" and port 1234 gives the session the name
		// "db1:1234".
		session.setName(name.isEmpty() ? host + ":" + port : name);
		// A one-element array carries the exception out of the lambda, which can only capture
		// effectively final locals; showWhile runs the runnable on the calling thread before
		// returning, so the value is set when it is checked below.
		SQLException[] failure = new SQLException[1];
		BusyIndicator.showWhile(getShell().getDisplay(), () -> {
			try {
				session.connect();
			} catch (SQLException e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			setErrorMessage(Messages.getMessage("dialog.connect.error.failed", failure[0].getMessage()));
			return;
		}
		// Reached only after connect returned without an exception, which keeps the class rule
		// that OK means a connected, current session.
		SessionContext.setCurrentSession(session);
		super.okPressed();
	}
}

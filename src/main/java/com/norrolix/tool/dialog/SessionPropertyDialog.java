/*
 * Shows a session's connection facts in read-only text fields, with only an OK button. The server
 * version comes from a Database object the session holds under the key "DATABASE", and its row is
 * empty while no such object is there.
 */
package com.norrolix.tool.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.manager.model.Database;

/**
 * Read-only view of a session: name, host, port, user and, once known, the server version.
 */
public class SessionPropertyDialog extends Dialog {

	private final Session session;

	public SessionPropertyDialog(Shell parent, Session session) {
		super(parent);
		this.session = session;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getMessage("dialog.sessionproperty.title"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		((GridLayout) area.getLayout()).numColumns = 2;
		// Null while no database facts are stored in the session, which gives an empty server
		// version row below.
		Database database = (Database) session.get("DATABASE");
		addRow(area, "dialog.connect.name", session.getName());
		addRow(area, "dialog.connect.host", session.getHost());
		// The port is shown as it is, so an unset port appears as "0", where ConnectDialog shows
		// an empty field.
		addRow(area, "dialog.connect.port", String.valueOf(session.getPort()));
		addRow(area, "dialog.connect.user", session.getUserName());
		addRow(area, "dialog.sessionproperty.serverversion", database == null ? "" : database.getServerVersion());
		return area;
	}

	private void addRow(Composite parent, String labelKey, String value) {
		new Label(parent, SWT.NONE).setText(Messages.getMessage(labelKey));
		Text text = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		text.setText(value == null ? "" : value);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = convertWidthInCharsToPixels(40);
		text.setLayoutData(data);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Replaces the default OK and Cancel pair with OK alone, since nothing in the dialog can
		// be changed.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}

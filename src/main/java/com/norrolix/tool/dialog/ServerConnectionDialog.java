/*
 * Collects the name, host, port and user of a server connection. With a null connection the fields
 * start at fixed defaults and the name can be typed; otherwise they show the connection's values
 * and the name stays fixed. okPressed trims and checks the fields and keeps them in the dialog's
 * own fields for the getters, closing only when no error is found. The connection object itself is
 * never changed here, so callers read the getters after OK.
 */
package com.norrolix.tool.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.model.ServerConnection;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The name, host, port and user of a server connection: asked when one is registered, shown (and, while it is not
 * connected, changed) as its properties. OK is taken only with a new unique name, a host, a port and a user.
 */
public class ServerConnectionDialog extends TitleAreaDialog {

	/**
	 * Null means a new registration; it also chooses the shell title, the starting values and
	 * whether the name can be edited.
	 */
	private final ServerConnection connection;

	private final boolean editable;

	private Text nameText, hostText, portText, userText;

	/**
	 * Set by every press of OK, even one that fails validation, so the getters hold meaningful
	 * values only after the dialog returned OK.
	 */
	private String name, host, user;

	private int port;

	/** connection null registers a new one; editable false only shows the connection. */
	public ServerConnectionDialog(Shell parent, ServerConnection connection, boolean editable) {
		super(parent);
		this.connection = connection;
		this.editable = editable;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getMessage(connection == null ? "navigator.action.register" : "navigator.action.property"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.getMessage("navigator.connection.title"));
		Composite fields = new Composite(area, SWT.NONE);
		fields.setLayout(new GridLayout(2, false));
		fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		nameText = field(fields, "navigator.connection.name", connection == null ? "" : connection.getName());
		// Overrides the editable flag that field applied: the name can be typed exactly when
		// registering, so an existing connection keeps its name.
		nameText.setEditable(connection == null);
		hostText = field(fields, "navigator.connection.host", connection == null ? "localhost" : connection.getHost());
		portText = field(fields, "navigator.connection.port", connection == null ? "5236" : String.valueOf(connection.getPort()));
		userText = field(fields, "navigator.connection.user", connection == null ? "SYSDBA" : connection.getUser());
		return area;
	}

	private Text field(Composite parent, String key, String value) {
		new Label(parent, SWT.NONE).setText(Messages.getMessage(key));
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.setText(value == null ? "" : value);
		text.setEditable(editable);
		return text;
	}

	@Override
	protected void okPressed() {
		name = nameText.getText().trim();
		host = hostText.getText().trim();
		user = userText.getText().trim();
		try {
			port = Integer.parseInt(portText.getText().trim());
		} catch (NumberFormatException e) {
			// An unparsable port becomes 0, so the range check below reports it as incomplete
			// rather than throwing.
			port = 0;
		}
		String error = null;
		// Each of the four fields is required, and the port must lie in 1 to 65535.
		if (name.isEmpty() || host.isEmpty() || user.isEmpty() || port <= 0 || port > 65535) {
			error = Messages.getMessage("navigator.connection.incomplete");
		} else if (connection == null) {
			// Duplicate names are checked only for a new connection, by a case-sensitive
			// comparison against the registry file as load reads it now.
			for (ServerConnection registered : ServerConnection.load()) {
				if (registered.getName().equals(name)) {
					error = Messages.getMessage("navigator.connection.exists", name);
				}
			}
		}
		// Setting null clears an earlier error once the user has corrected the fields.
		setErrorMessage(error);
		if (error == null) {
			super.okPressed();
		}
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}
}

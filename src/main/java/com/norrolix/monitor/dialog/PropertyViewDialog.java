/*
 * Shows one SQLRow in a read-only popup. The window title quotes the row's first value. A
 * wrapping, scrollable, bordered text area that fills the dialog holds the string form of the
 * second value. OK is the only button.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class PropertyViewDialog extends AbstractDialog {

	private SQLRow row;

	public PropertyViewDialog(Shell parent, SQLRow row) {
		super(parent);
		this.row = row;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The row must be non-null by now. Its first value is put in quotes after the localized
		// label.
		newShell.setText(Messages.getMessage("manager.dialog.base_property_dialog.property") + " - \""
				+ row.getValue(0) + "\"");
		newShell.setSize(450, 300);
		SWTUtility.centerShell(newShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout gl = new GridLayout(1, true);
		comp.setLayout(gl);
		
		Text contentText = new Text(comp, SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.READ_ONLY);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		contentText.setLayoutData(gd);
		Object obj = row.getValue(1);
		// A null second value shows as empty text rather than the word null.
		contentText.setText(obj != null ? obj.toString() : "");

		return comp;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the sole button and is made the default one.
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("manager.dialog.base_property_dialog.ok"), true);
	}
	
	public boolean isHelpAvailable() {
		return false;
	}
}

/*
 * Shows a modal, resizable dialog with two mutually exclusive radio options, each paired with a
 * numeric text field that defaults to 10 and becomes editable only while its radio is selected.
 * When OK is pressed, okPressed copies the radio states into the result fields and parses both
 * text fields into them. On the first invalid value it shows an error and keeps the dialog open.
 * Callers read the results through the getters after the dialog closes with OK.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SqlNodeStatDialog extends AbstractDialog {
	private Text topTimeText;
	private Text topFreqText;
	private Button showTopTimeSqlNodeCheckButton;
	private Button showTopFreqSqlNodeCheckButton;
	/**
	 * Result fields filled by okPressed; they keep their earlier values until OK is pressed, and
	 * the setters change only these fields, never the widgets.
	 */
	private boolean showTopTimeSqlNode;
	private boolean showTopFreqSqlNode;
	private int topTimeSqlNodeNum;
	private int topFreqSqlNodeNum;

	public SqlNodeStatDialog(Shell parent) {
		super(parent);
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.PRIMARY_MODAL);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.getMessage("dialog.sqlnodestat.title"));
		super.configureShell(newShell);
		newShell.setImage(ImageFactory.getImage(Images.SQLSTAT));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topComp = (Composite) super.createDialogArea(parent);
		GridLayout layout;
		// Three columns give each option one row: radio button, number field, unit label.
		layout = new GridLayout(3, false);
		topComp.setLayout(layout);

		// SWT groups radio buttons that share a parent, so selecting one deselects the other; the
		// listener fires for both buttons, which makes the deselected row's field read-only again.
		showTopTimeSqlNodeCheckButton = new Button(topComp, SWT.RADIO);
		showTopTimeSqlNodeCheckButton.setText(Messages.getMessage("dialog.sqlnodestat.statitem.toptime"));
		showTopTimeSqlNodeCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				topTimeText.setEditable(showTopTimeSqlNodeCheckButton.getSelection());
			}
		});
		topTimeText = (new NumberTextViewer(topComp, SWT.BORDER)).getControl();
		topTimeText.setText("10");
		// No radio is selected at first, so both fields start read-only.
		topTimeText.setEditable(false);
		GridData gridData = new GridData();
		gridData.widthHint = 50;
		topTimeText.setLayoutData(gridData);
		Label label = new Label(topComp, SWT.NONE);
		label.setText(Messages.getMessage("dialog.sqlnodestat.statitem.toptime.unit"));

		showTopFreqSqlNodeCheckButton = new Button(topComp, SWT.RADIO);
		showTopFreqSqlNodeCheckButton.setText(Messages.getMessage("dialog.sqlnodestat.statitem.topfre"));
		showTopFreqSqlNodeCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				topFreqText.setEditable(showTopFreqSqlNodeCheckButton.getSelection());
			}

		});
		topFreqText = (new NumberTextViewer(topComp, SWT.BORDER)).getControl();
		topFreqText.setText("10");
		topFreqText.setEditable(false);
		gridData = new GridData();
		gridData.widthHint = 50;
		topFreqText.setLayoutData(gridData);
		label = new Label(topComp, SWT.NONE);
		label.setText(Messages.getMessage("dialog.sqlnodestat.statitem.topfre.unit"));

		WorkbenchManager.setHelp(topComp, "com.norrolix.monitor.SqlNodeStatDialog");
		return topComp;
	}

	/**
	 * Validation checks the time option first, then the frequency option; each failure focuses the
	 * offending field and returns before super.okPressed, so the dialog stays open, though fields
	 * assigned before the failure keep their new values.
	 */
	protected void okPressed() {
		showTopTimeSqlNode = showTopTimeSqlNodeCheckButton.getSelection();
		// The empty-text check applies only when this radio is selected, but the parse and
		// positive checks below run either way, so even an unselected field must hold a positive
		// integer for OK to succeed.
		if (showTopTimeSqlNode && StringUtil.isEmpty(topTimeText.getText())) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("dialog.sqlnodestat.error.toptime.isempty"));
			topTimeText.setFocus();
			return;
		}
		// parseInt rejects any text that is not a decimal int, including values above
		// Integer.MAX_VALUE such as 3000000000; the error message receives 1 and Integer.MAX_VALUE
		// as its two arguments.
		try {
			topTimeSqlNodeNum = Integer.parseInt(topTimeText.getText());
		} catch (NumberFormatException e) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("error.number.format", new Object[] { 1, Integer.MAX_VALUE }));
			topTimeText.setFocus();
			return;
		}
		// Text such as "0" or "-3" passes parseInt and is rejected here instead.
		if (topTimeSqlNodeNum <= 0) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("dialog.sqlnodestat.error.toptime.lesszero"));
			topTimeText.setFocus();
			return;
		}
		showTopFreqSqlNode = showTopFreqSqlNodeCheckButton.getSelection();
		if (showTopFreqSqlNode && StringUtil.isEmpty(topFreqText.getText())) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("dialog.sqlnodestat.error.topfre.isempty"));
			topFreqText.setFocus();
			return;
		}
		try {
			topFreqSqlNodeNum = Integer.parseInt(topFreqText.getText());
		} catch (NumberFormatException e) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("error.number.format", new Object[] { 1, Integer.MAX_VALUE }));
			topFreqText.setFocus();
			return;
		}
		if (topFreqSqlNodeNum <= 0) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("dialog.sqlnodestat.error.topfre.lesszero"));
			topFreqText.setFocus();
			return;
		}

		// Reached only when both fields hold integers from 1 to Integer.MAX_VALUE; the base class
		// then closes the dialog with OK.
		super.okPressed();
	}

	public boolean isShowTopTimeSqlNode() {
		return showTopTimeSqlNode;
	}

	public void setShowTopTimeSqlNode(boolean showTopTimeSqlNode) {
		this.showTopTimeSqlNode = showTopTimeSqlNode;
	}

	public boolean isShowTopFreqSqlNode() {
		return showTopFreqSqlNode;
	}

	public void setShowTopFreqSqlNode(boolean showTopFreqSqlNode) {
		this.showTopFreqSqlNode = showTopFreqSqlNode;
	}

	public int getTopTimeSqlNodeNum() {
		return topTimeSqlNodeNum;
	}

	public void setTopTimeSqlNodeNum(int topTimeSqlNodeNum) {
		this.topTimeSqlNodeNum = topTimeSqlNodeNum;
	}

	public int getTopFreqSqlNodeNum() {
		return topFreqSqlNodeNum;
	}

	public void setTopFreqSqlNodeNum(int topFreqSqlNodeNum) {
		this.topFreqSqlNodeNum = topFreqSqlNodeNum;
	}
}

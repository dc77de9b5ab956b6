/*
 * Collects options for an SQL statistics view in a modal dialog. Two radio buttons choose between
 * a top-by-time count and a top-by-frequency count, and each has a number field preset to 10 that
 * is editable only while its radio is on. okPressed turns the radio states and field text into the
 * boolean and int result fields. It stops at the first invalid entry with an error and moves focus
 * to that field. The getters expose the results once the dialog has closed with OK, and several
 * unit and error message keys come from the dialog.sqlnodestat set.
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

public class SqlStatDialog extends AbstractDialog {
	private Text topTimeText;
	private Text topFreqText;
	private Button showTopTimeSqlCheckButton;
	private Button showTopFreqSqlCheckButton;
	/**
	 * Results of the latest OK press; the setters write only these fields, and okPressed
	 * overwrites them.
	 */
	private boolean showTopTimeSql;
	private boolean showTopFreqSql;
	private int topTimeSqlNum;
	private int topFreqSqlNum;

	public SqlStatDialog(Shell parent) {
		super(parent);
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.PRIMARY_MODAL);
	}

	@Override
	protected void configureShell(Shell newShell) {
		// Base configuration runs first here, and the title and image are applied afterwards.
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dialog.sqlstat.title"));
		newShell.setImage(ImageFactory.getImage(Images.SQLSTAT));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topComp = (Composite) super.createDialogArea(parent);
		GridLayout layout;
		// Three columns per row: radio, number field, unit label.
		layout = new GridLayout(3, false);
		topComp.setLayout(layout);

		showTopTimeSqlCheckButton = new Button(topComp, SWT.RADIO);
		showTopTimeSqlCheckButton.setText(Messages.getMessage("dialog.sqlstat.statitem.toptime"));
		// Radios in one parent form a single SWT group, so this listener also fires when the other
		// radio takes the selection, which turns this field read-only.
		showTopTimeSqlCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				topTimeText.setEditable(showTopTimeSqlCheckButton.getSelection());
			}
		});
		topTimeText = (new NumberTextViewer(topComp, SWT.BORDER)).getControl();
		topTimeText.setText("10");
		// Neither radio starts selected, so both fields stay read-only until the user picks one.
		topTimeText.setEditable(false);
		GridData gridData = new GridData();
		gridData.widthHint = 50;
		topTimeText.setLayoutData(gridData);
		Label label = new Label(topComp, SWT.NONE);
		label.setText(Messages.getMessage("dialog.sqlnodestat.statitem.toptime.unit"));

		showTopFreqSqlCheckButton = new Button(topComp, SWT.RADIO);
		showTopFreqSqlCheckButton.setText(Messages.getMessage("dialog.sqlstat.statitem.topfre"));
		showTopFreqSqlCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				topFreqText.setEditable(showTopFreqSqlCheckButton.getSelection());
			}
		});
		topFreqText = (new NumberTextViewer(topComp, SWT.BORDER)).getControl();
		topFreqText.setText("10");
		topFreqText.setEditable(false);
		gridData = new GridData();
		gridData.widthHint = 50;
		topFreqText.setLayoutData(gridData);
		label = new Label(topComp, SWT.NONE);
		// The frequency row uses the same unit label key as the time row.
		label.setText(Messages.getMessage("dialog.sqlnodestat.statitem.toptime.unit"));

		WorkbenchManager.setHelp(topComp, "com.norrolix.monitor.SqlStatDialog");
		return topComp;
	}

	/**
	 * Checks run on the time field first, then the frequency field; on each failure the field gets
	 * focus and the method returns without calling super.okPressed, so the dialog stays open.
	 */
	protected void okPressed() {
		showTopTimeSql = showTopTimeSqlCheckButton.getSelection();
		// Emptiness is rejected only for the selected option, yet parsing below always happens, so
		// an empty unselected field still ends in the number-format error.
		if (showTopTimeSql && StringUtil.isEmpty(topTimeText.getText())) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("dialog.sqlnodestat.error.toptime.isempty"));
			topTimeText.setFocus();
			return;
		}
		try {
			topTimeSqlNum = Integer.parseInt(topTimeText.getText());
		} catch (NumberFormatException e) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("error.number.format", new Object[] { 1, Integer.MAX_VALUE }));
			topTimeText.setFocus();
			return;
		}
		// Zero or negative values such as "-5" parse without error and are refused here.
		if (topTimeSqlNum <= 0) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("dialog.sqlnodestat.error.toptime.lesszero"));
			topTimeText.setFocus();
			return;
		}
		showTopFreqSql = showTopFreqSqlCheckButton.getSelection();
		if (showTopFreqSql && StringUtil.isEmpty(topFreqText.getText())) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("dialog.sqlnodestat.error.topfre.isempty"));
			topFreqText.setFocus();
			return;
		}
		try {
			topFreqSqlNum = Integer.parseInt(topFreqText.getText());
		} catch (NumberFormatException e) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("error.number.format", new Object[] { 1, Integer.MAX_VALUE }));
			topFreqText.setFocus();
			return;
		}
		if (topFreqSqlNum <= 0) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("dialog.sqlnodestat.error.topfre.lesszero"));
			topFreqText.setFocus();
			return;
		}

		// Reached only when both fields hold integers from 1 to Integer.MAX_VALUE.
		super.okPressed();
	}

	public boolean isShowTopFreqSql() {
		return showTopFreqSql;
	}

	public void setShowTopFreqSql(boolean showTopFreqSql) {
		this.showTopFreqSql = showTopFreqSql;
	}

	public boolean isShowTopTimeSql() {
		return showTopTimeSql;
	}

	public void setShowTopTimeSql(boolean showTopTimeSql) {
		this.showTopTimeSql = showTopTimeSql;
	}

	public int getTopFreqSqlNum() {
		return topFreqSqlNum;
	}

	public void setTopFreqSqlNum(int topFreqSqlNum) {
		this.topFreqSqlNum = topFreqSqlNum;
	}

	public int getTopTimeSqlNum() {
		return topTimeSqlNum;
	}

	public void setTopTimeSqlNum(int topTimeSqlNum) {
		this.topTimeSqlNum = topTimeSqlNum;
	}
}

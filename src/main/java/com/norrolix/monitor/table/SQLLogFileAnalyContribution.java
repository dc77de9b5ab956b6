package com.norrolix.monitor.table;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Tool bar controls of the SQL log analysis: the log file (typed or browsed), the minimum
 * execution time in ms, a text the SQL must contain, and the button that runs analy(). The
 * getters return the entered values and may be called from any thread.
 */
public abstract class SQLLogFileAnalyContribution extends ControlContribution {

	private volatile String sqlLogFile = "";

	private volatile int minTime;

	private volatile String sqlContent = "";

	public SQLLogFileAnalyContribution(String id) {
		super(id);
	}

	@Override
	protected Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(8, false);
		layout.marginHeight = 0;
		layout.marginWidth = 2;
		composite.setLayout(layout);

		newLabel(composite, "sqlloganaly.label.file");
		final Text fileText = newText(composite, 250);
		fileText.addModifyListener(e -> sqlLogFile = fileText.getText().trim());
		Button browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText(Messages.getMessage("sqlloganaly.button.browse"));
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(fileText.getShell(), SWT.OPEN);
				dialog.setFilterExtensions(new String[] { "*.log", "*.*" });
				dialog.setFilterNames(new String[] { Messages.getMessage("sqlloganaly.filter.log"),
						Messages.getMessage("sqlloganaly.filter.all") });
				String fileName = dialog.open();
				if (fileName != null) {
					fileText.setText(fileName);
				}
			}
		});

		newLabel(composite, "sqlloganaly.label.mintime");
		final Text minTimeText = newText(composite, 60);
		minTimeText.setTextLimit(9);
		minTimeText.setText("0");
		minTimeText.addVerifyListener(e -> e.doit = e.text.chars().allMatch(Character::isDigit));
		minTimeText.addModifyListener(e -> minTime = minTimeText.getText().isEmpty() ? 0
				: Integer.parseInt(minTimeText.getText()));

		newLabel(composite, "sqlloganaly.label.content");
		final Text contentText = newText(composite, 150);
		contentText.addModifyListener(e -> sqlContent = contentText.getText());

		Button analyButton = new Button(composite, SWT.PUSH);
		analyButton.setText(Messages.getMessage("sqlloganaly.button.analy"));
		analyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				analy();
			}
		});
		return composite;
	}

	/** Path of the SQL log file, "" when none. */
	public String getSqlLogFile() {
		return sqlLogFile;
	}

	/** Minimum execution time (ms) of the SQL to report. */
	public int getMinTime() {
		return minTime;
	}

	/** Text the reported SQL must contain, "" for any. */
	public String getSqlContent() {
		return sqlContent;
	}

	/** Runs the analysis with the entered values. */
	protected abstract void analy();

	private static void newLabel(Composite parent, String key) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.getMessage(key));
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
	}

	private static Text newText(Composite parent, int width) {
		Text text = new Text(parent, SWT.BORDER);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.widthHint = width;
		text.setLayoutData(gridData);
		return text;
	}
}

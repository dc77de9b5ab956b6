/*
 * Starts or stops a capture, depending on the isStart flag. When isStart is true, the dialog shows
 * a notice, and OK (labelled as stop) calls otherDao.stopCapture. Otherwise it asks for a capture
 * path and a time, and OK passes them to otherDao.startCapture. The dialog closes only after the
 * DAO call succeeds; a failed check or a DAO exception shows a message and leaves it open. The
 * parsed path and time stay in fields that the getters return afterwards.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.monitor.dao.IOtherDao;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CaptureDialog extends AbstractDialog {

	private Text filePathText;
	private NumberTextViewer timeText;

	private String capturePath;
	private long time;
	private boolean isStart;
	IOtherDao otherDao = DaoFactory.getDao(IOtherDao.class);

	public CaptureDialog(Shell parentShell, Boolean isStart) {
		super(parentShell);
		this.setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
		// The Boolean argument is unboxed here, so passing null throws NullPointerException.
		this.isStart = isStart;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// A CURRENT_OS value of 1 gets a 250-pixel-high shell; any other value gets 280.
		if (SystemUtil.CURRENT_OS == 1) {
			newShell.setSize(480, 250);
		} else {
			newShell.setSize(480, 280);
		}
		newShell.setText(Messages.getMessage("dialog.capture.title"));
		WorkbenchManager.setHelp(newShell, "com.norrolix.monitor.CaptureDialog");
		SWTUtility.centerShell(newShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);
		if (isStart) {
			// 添加两条空行
			Label infoLabel = new Label(rootContainer, SWT.NONE);
			// The first two labels stay empty and only the third gets text; reassigning infoLabel
			// does not remove the earlier labels from the composite.
			infoLabel = new Label(rootContainer, SWT.NONE);
			infoLabel = new Label(rootContainer, SWT.NONE);
			infoLabel.setText(Messages.getMessage("dialog.caputre.label.started.info"));
			infoLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		} else {
			((GridLayout) rootContainer.getLayout()).numColumns = 3;
			
			Label infoLabel = new Label(rootContainer, SWT.NONE);			
			infoLabel.setText(Messages.getMessage("dialog.caputre.label.stoped.info"));
			infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
			
			Label filelabel = new Label(rootContainer, SWT.NONE);			
			filelabel.setText(Messages.getMessage("dialog.capture.label.file"));

			filePathText = new Text(rootContainer, SWT.BORDER);
			GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			filePathText.setLayoutData(gridData);

			Button browseButton = new Button(rootContainer, SWT.PUSH);
			browseButton.setText(Messages.getMessage("dialog.capture.button.browse"));
			browseButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
					// Browsing starts from whatever path is currently typed in the field.
					directoryDialog.setFilterPath(filePathText.getText());
					String newPath = directoryDialog.open();
					if (newPath != null) {
						// Appends "capture" to the chosen directory and adds a separator only when
						// one is missing; with "/" as separator, both "/tmp" and "/tmp/" become
						// "/tmp/capture".
						if (newPath.trim().endsWith(File.separator)) {
							filePathText.setText(newPath + "capture");
						} else {
							filePathText.setText(newPath + File.separator + "capture");
						}
					}
				}
			});
			setButtonLayoutData(browseButton);
			filePathText.setFocus();

			Label timelabel = new Label(rootContainer, SWT.NONE);
			timelabel.setText(Messages.getMessage("dialog.capture.label.time"));
			timeText = new NumberTextViewer(rootContainer, SWT.BORDER);
			// Removes every Verify listener that NumberTextViewer put on its control, so only the
			// filter added below decides what may be typed.
			Listener[] listeners = timeText.getControl().getListeners(SWT.Verify);
			if (listeners != null && listeners.length > 0) {
				for (Listener listener : listeners) {
					timeText.getControl().removeListener(SWT.Verify, listener);
				}
			}

			timeText.getControl().addListener(SWT.Verify, new Listener() {

				public void handleEvent(Event e) {
					// 只允许输入数字和负号
					String str = e.text;
					// Empty text, as sent for deletions, passes; a lone "-" passes; any other
					// inserted text is vetoed unless StringUtil.isNumerical accepts it, so typing
					// "a" is refused.
					if (StringUtil.isNotEmpty(str) && !str.equals("-") && !StringUtil.isNumerical(str)) {
						e.doit = false;
					}
				}
			});
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			timeText.getControl().setLayoutData(gridData);
		}

		WorkbenchManager.setHelp(rootContainer, "com.norrolix.monitor.CaptureDialog");
		return rootContainer;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		if (isStart) {
			createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("action.capture.stop.title"), true);
		} else {
			createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("action.capture.start.title"), true);
		}
		// The "&" makes S the mnemonic key of the Cancel button.
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("button.label.Cancel") + "(&S)", false);
	}

	protected void okPressed() {
		if (isStart) {
			try {
				otherDao.stopCapture();
				SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("capture.stop.success"));
			} catch (Exception e) {				
				ExceptionDialog.showException(getShell(), Messages.getMessage("capture.stop.fail"), e);
				return;
			}
		} else {
			capturePath = filePathText.getText();
			if (StringUtil.isEmpty(capturePath)) {
				// The empty path is still passed as the message argument.
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.noexist", new Object[] { capturePath }), null);
				return;
			}
			if (StringUtil.isEmpty(timeText.getControl().getText())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.caputre.error.time.empty"), null);
				return;
			}
			try {
				// Parsing can still fail after the Verify filter, for example on "-" alone or on
				// 9223372036854775808, which exceeds Long.MAX_VALUE; both show the error and keep
				// the dialog open.
				time = Long.parseLong(timeText.getControl().getText().trim());
			} catch (NumberFormatException e) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("error.num.exceeding"), e);
				return;
			}
			try {
				otherDao.startCapture(getCapturePath(), getTime());
				SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("capture.start.success"));
			} catch (Exception e) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("capture.start.fail"), e);
				return;
			}
		}
		// Reached only when the stop or start call returned without an exception.
		super.okPressed();
	}

	public String getCapturePath() {
		return capturePath;
	}

	public long getTime() {
		return time;
	}
}

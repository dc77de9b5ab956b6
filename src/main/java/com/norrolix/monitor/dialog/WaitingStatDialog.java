/*
 * Asks which waiting statistic to show, the top entries by time or by frequency, and how many to
 * show, then holds the answer for the caller. Two radio buttons in one composite each make their
 * numeric field, which defaults to 10, editable only while that button is selected. okPressed
 * keeps the dialog open with an error when the chosen field is empty or not positive. It closes
 * only after both checks pass, leaving the choice in the fields that the getters read.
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

public class WaitingStatDialog extends AbstractDialog {

    /**
     * Both fields start read-only with the text 10 and become editable only while their radio
     * button is selected.
     */
    private Text topTimeText;
    private Text topFreqText;

    private Button showTopTimeWaitCheckButton;
    private Button showTopFreqWaitCheckButton;
    
    /**
     * Set from the radio state in okPressed and false until then. Since the buttons share a
     * composite, SWT lets at most one be true; if neither is selected, both stay false and OK
     * still closes the dialog.
     */
    private boolean showTopTimeWait;
    private boolean showTopFreqWait;
    
    /**
     * A count is updated only when its option is selected, so the other keeps its earlier value,
     * which is 0 at first.
     */
    private int topTimeWaitNum;
    private int topFreqWaitNum;
    
    public WaitingStatDialog(Shell parent) {
        super(parent);
        // Blocks input to the parent window while open and can be resized.
        setShellStyle(SWT.PRIMARY_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("dialog.waitingstat.title"));
        newShell.setImage(ImageFactory.getImage(Images.WAITING));
    }

    protected Control createDialogArea(Composite parent) {
        Composite topComp = (Composite) super.createDialogArea(parent);
        // Three columns hold each option on one row: radio button, count field, unit label.
        GridLayout layout = new GridLayout(3, false);
        topComp.setLayout(layout);
        
        showTopTimeWaitCheckButton = new Button(topComp, SWT.RADIO);
        showTopTimeWaitCheckButton.setText(Messages.getMessage("dialog.waitingstat.statitem.toptime"));
        // SWT sends a selection event to a radio button both when it is selected and when it is
        // deselected. Picking the other option therefore also makes this field read-only again.
        showTopTimeWaitCheckButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	topTimeText.setEditable(showTopTimeWaitCheckButton.getSelection());
            }
        });
        
        // Only the Text control of the NumberTextViewer is kept; the viewer itself is not stored.
        topTimeText = new NumberTextViewer(topComp, SWT.BORDER).getControl();
        topTimeText.setText("10");
        // setEditable rather than setEnabled, so the default value stays readable while the field
        // is locked.
        topTimeText.setEditable(false);
        GridData gridData = new GridData();
        gridData.widthHint = 50;
        topTimeText.setLayoutData(gridData);
        Label label = new Label(topComp, SWT.NONE);
        label.setText(Messages.getMessage("dialog.sqlnodestat.statitem.toptime.unit"));
        
        showTopFreqWaitCheckButton = new Button(topComp, SWT.RADIO);
        showTopFreqWaitCheckButton.setText(Messages.getMessage("dialog.waitingstat.statitem.topfre"));
        showTopFreqWaitCheckButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	topFreqText.setEditable(showTopFreqWaitCheckButton.getSelection());
            }
        });
        
        topFreqText = new NumberTextViewer(topComp, SWT.BORDER).getControl();
        topFreqText.setText("10");
        topFreqText.setEditable(false);
        // Gets its own GridData with the same 50-pixel width hint as the first field.
        gridData = new GridData();
        gridData.widthHint = 50;
        topFreqText.setLayoutData(gridData);
        label = new Label(topComp, SWT.NONE);
        label.setText(Messages.getMessage("dialog.sqlnodestat.statitem.toptime.unit"));
        
        WorkbenchManager.setHelp(topComp, "com.norrolix.monitor.WaitingStatDialog");
        return topComp;
    }
    
	protected void okPressed() {
		// The time option is checked first; each failure returns early, so the dialog stays open
		// and no later check runs.
		showTopTimeWait = showTopTimeWaitCheckButton.getSelection();
		if (showTopTimeWait) {
			// A blank field is caught before parseInt, which would otherwise throw on an empty
			// string, and focus goes back to the field.
			if (StringUtil.isEmpty(topTimeText.getText())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.sqlnodestat.error.toptime.isempty"));
				topTimeText.setFocus();
				return;
			}
			// The count is parsed and must be greater than zero when its option is selected. With the
			// defaults, 10 passes.
			topTimeWaitNum = Integer.parseInt(topTimeText.getText());
			if (topTimeWaitNum <= 0) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.sqlnodestat.error.toptime.lesszero"));
				topTimeText.setFocus();
				return;
			}
		}
		
		// Read from the radio state even when the time option was selected, so each flag reflects
		// its own button.
		showTopFreqWait = showTopFreqWaitCheckButton.getSelection();
		if (showTopFreqWait) {
			if (StringUtil.isEmpty(topFreqText.getText())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.sqlnodestat.error.topfre.isempty"));
				topFreqText.setFocus();
				return;
			}
			// The frequency count gets the same parse and greater-than-zero check, with its own error
			// messages.
			topFreqWaitNum = Integer.parseInt(topFreqText.getText());
			if (topFreqWaitNum <= 0) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dialog.sqlnodestat.error.topfre.lesszero"));
				topFreqText.setFocus();
				return;
			}
		}
		
		// Reached only when the selected count is positive. The getters hold the chosen values once the
		// dialog closes with OK.
		super.okPressed();
	}

	/**
	 * Meant to be read after the dialog closes with OK; before that the flags are false and the
	 * counts are 0.
	 */
	public boolean isShowTopTimeWait() {
		return showTopTimeWait;
	}

	/**
	 * The setters change only the stored values, not the radio buttons or text fields.
	 */
	public void setShowTopTimeWait(boolean showTopTimeWait) {
		this.showTopTimeWait = showTopTimeWait;
	}

	public boolean isShowTopFreqWait() {
		return showTopFreqWait;
	}

	public void setShowTopFreqWait(boolean showTopFreqWait) {
		this.showTopFreqWait = showTopFreqWait;
	}

	public int getTopTimeWaitNum() {
		return topTimeWaitNum;
	}

	public void setTopTimeWaitNum(int topTimeWaitNum) {
		this.topTimeWaitNum = topTimeWaitNum;
	}

	public int getTopFreqWaitNum() {
		return topFreqWaitNum;
	}

	public void setTopFreqWaitNum(int topFreqWaitNum) {
		this.topFreqWaitNum = topFreqWaitNum;
	}
	
}

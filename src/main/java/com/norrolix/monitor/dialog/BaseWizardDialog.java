/*
 * Turns the property dialog into a step-by-step wizard. It replaces the button bar with Back, Next
 * and Finish buttons and routes presses on them to page moves or to the inherited OK handling. The
 * enabled state of Back and Next is kept in step with the selected page index and the number of
 * entries in pageTitles. The session field starts as the current session from SessionContext when
 * the dialog is built, and setSession can replace it.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.tool.dialog.SessionPropertyDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class BaseWizardDialog extends AbstractPropertyDialog {

	protected Session session = SessionContext.currentSession();
	private Button backButton;
	private Button nextButton;
	private Button finishButton;
	private Button cancelButton;

	/**
	 * Constructor for BaseWizardDialog.
	 * 
	 * @param parent
	 *            Shell
	 */
	public BaseWizardDialog(Shell parent) {
		super(parent);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		SWTUtility.centerShell(newShell);		
	}

	/**
	 * Return the session
	 * 
	 * @return Returns the session.
	 */
	public Session getSession() {
		return session;
	}

	/**
	 * Set the session
	 * 
	 * @param session
	 *            The session to set.
	 */
	public void setSession(Session session) {
		this.session = session;
	}
	
	/**
	 * @see AbstractPropertyDialog#createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// Back starts disabled; nextPressed enables it once the selected index moves past zero.
		backButton = createButton(parent, IDialogConstants.BACK_ID, IDialogConstants.BACK_LABEL, false);
		backButton.setEnabled(false);
		nextButton = createButton(parent, IDialogConstants.NEXT_ID, IDialogConstants.NEXT_LABEL, false);
		// With one page or none, Next has nowhere to go, so it starts disabled.
		if (pageTitles.size() <= 1) {
			nextButton.setEnabled(false);
		}
		finishButton = createButton(parent, IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL, false);
	}

	/**
	 * @see AbstractPropertyDialog#createButton(Composite, int, String, boolean)
	 */
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Every wizard button is forced to non-default whatever the caller passes, and only Next
		// is then made the default button, so pressing Enter in the dialog advances a page.
		defaultButton = false;
		switch (id) {
		case IDialogConstants.BACK_ID:
			((GridLayout) parent.getLayout()).horizontalSpacing = convertHorizontalDLUsToPixels(4);
			label = Messages.getMessage("button.label.previous.step");
			break;
		case IDialogConstants.NEXT_ID:
			label = Messages.getMessage("button.label.next.step");
			defaultButton = true;
			break;
		case IDialogConstants.FINISH_ID:
			label = Messages.getMessage("button.label.finish");
			break;
		}
		return super.createButton(parent, id, label, defaultButton);
	}

	/**
	 * @see AbstractPropertyDialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId) {
		// Ids other than Back, Next and Finish fall through to default and do nothing, because the
		// superclass handler is never called here.
		switch (buttonId) {
		case IDialogConstants.BACK_ID:
			backPressed();
			break;
		case IDialogConstants.NEXT_ID:
			nextPressed();
			break;			
		case IDialogConstants.FINISH_ID:
			finishPressed();
			break;
		default:
			break;
		}
	}	
	
	public void backPressed() {		
		// The index is read again after selectPage rather than computed, so the button states
		// follow the page actually selected; selectionPageChanged then sets both buttons once more
		// for that index.
		selectPage(getSelectionIndex() - 1);
		
		int index = getSelectionIndex();		
		if (index == 0) {
			backButton.setEnabled(false);			
		}
		if (index < (pageTitles.size() - 1)) {			
			nextButton.setEnabled(true);
		}
		
		selectionPageChanged(index);
	}

	public void nextPressed() {
		// For example, with three pages, pressing Next at index 1 selects index 2, which equals
		// size minus 1, so Next is disabled and Back enabled.
		selectPage(getSelectionIndex() + 1);
		
		int index = getSelectionIndex();
		if (index == (pageTitles.size() - 1)) {
			nextButton.setEnabled(false);
		}		
		if (index > 0) {
			backButton.setEnabled(true);
		}
	}
	
	public void finishPressed() {
		// Calling super.okPressed runs the superclass OK handling and skips any okPressed override
		// in this class's subclasses.
		super.okPressed();
	}
	
	protected boolean isShowSessionProperty() {
		return true;
	}
	
	protected void showSessionProperty(Session s) {
		// Opens a separate session property dialog on this dialog's shell for the session passed
		// in.
		SessionPropertyDialog sessionPropertyDialog = new SessionPropertyDialog(getShell(), s);
		sessionPropertyDialog.open();
	}
	
	protected void selectionPageChanged(int index) {		
		// The cases are: last of several pages (Next off, Back on), first of several (Next on,
		// Back off), and a middle page (both on). With a single page, index 0 equals size minus 1,
		// so no branch matches and the buttons keep their states.
		if (index != 0 && index == (pageTitles.size() - 1)) {			
			nextButton.setEnabled(false);
			backButton.setEnabled(true);
		} else if (index == 0 && index != (pageTitles.size() - 1)) {
			nextButton.setEnabled(true);
			backButton.setEnabled(false);
		} else if (index > 0 && index < (pageTitles.size() - 1)) {
			nextButton.setEnabled(true);
			backButton.setEnabled(true);
		}
		super.selectionPageChanged(index);
	}
	
}

package com.norrolix.monitor.table;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Tool bar combo of the refresh interval in seconds (15 at first); other whole numbers can be
 * typed.
 */
public class TimeComboContribution extends ControlContribution {

	private static final String[] INTERVALS = { "5", "10", "15", "30", "60", "120", "300" };

	private Combo combo;

	public TimeComboContribution(String id) {
		super(id);
	}

	@Override
	protected Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 2;
		composite.setLayout(layout);
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getMessage("timecombo.label.interval"));
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		combo = new Combo(composite, SWT.DROP_DOWN);
		combo.setItems(INTERVALS);
		combo.setText("15");
		combo.setTextLimit(5);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.widthHint = 50;
		combo.setLayoutData(gridData);
		combo.addVerifyListener(e -> e.doit = e.text.chars().allMatch(Character::isDigit));
		combo.addModifyListener(this::textModified);
		return composite;
	}

	/** The interval combo; it exists once the tool bar shows this contribution. */
	public Combo getCombo() {
		return combo;
	}

	/** Hook called when the text of the combo changes (the event source is the combo). */
	protected void textModified(ModifyEvent e) {
	}

	/** Marker in action arrays for the place of the interval combo. */
	public static class TimeComboAction extends Action {
	}
}

package com.norrolix.monitor.table;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Tool bar text field that filters a table: Enter hands the entered text to filter(text).
 */
public abstract class FilterContribution extends ControlContribution {

	private final String label;

	/** The label is shown left of the field (and is the id of the contribution). */
	public FilterContribution(String label) {
		super(label);
		this.label = label;
	}

	@Override
	protected Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 2;
		composite.setLayout(layout);
		Label filterLabel = new Label(composite, SWT.NONE);
		filterLabel.setText(label);
		filterLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		final Text text = new Text(composite, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.widthHint = 150;
		text.setLayoutData(gridData);
		text.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				filter(text.getText().trim());
			}
		});
		return composite;
	}

	/** Applies the filter text (empty = no filter). */
	protected abstract void filter(String text);

	/** Marker in action arrays for the place of the filter field. */
	public static class FilterAction extends Action {
	}
}

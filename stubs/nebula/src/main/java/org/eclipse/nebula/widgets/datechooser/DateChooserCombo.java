/*
 * Stand-in for the Eclipse Nebula DateChooserCombo widget, which the build can't get (Nebula is
 * not on Maven Central). Written from its callers in com.norrolix.monitor; only what they need.
 * The date is picked in an SWT DateTime (SWT.DATE | SWT.DROP_DOWN).
 */
package org.eclipse.nebula.widgets.datechooser;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.nebula.widgets.formattedtext.IFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

/**
 * A date field with a drop-down calendar.
 */
public class DateChooserCombo extends Composite {

	private final DateTime date;
	private IFormatter formatter = new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd");

	/**
	 * @param style SWT.BORDER gives the date field a border
	 */
	public DateChooserCombo(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		date = new DateTime(this, SWT.DATE | SWT.DROP_DOWN | SWT.MEDIUM | (style & SWT.BORDER));
	}

	/** The formatter of {@link #getText()}; "yyyy-MM-dd" until one is set. */
	public void setFormatter(IFormatter formatter) {
		this.formatter = formatter;
	}

	/** Shows the day of the given date. */
	public void setValue(Date value) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(value);
		date.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	/** The chosen day at midnight. */
	public Date getValue() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(date.getYear(), date.getMonth(), date.getDay());
		return calendar.getTime();
	}

	/** The chosen day as text of the formatter. */
	public String getText() {
		formatter.setValue(getValue());
		return formatter.getDisplayString();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		date.setEnabled(enabled);
	}
}

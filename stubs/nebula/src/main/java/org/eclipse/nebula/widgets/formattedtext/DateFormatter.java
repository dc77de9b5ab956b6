/*
 * Stand-in for the Eclipse Nebula FormattedText DateFormatter, which the build can't get (Nebula
 * is not on Maven Central). Written from its callers in com.norrolix.monitor; only what they need.
 */
package org.eclipse.nebula.widgets.formattedtext;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a date with a {@link SimpleDateFormat} display pattern.
 */
public class DateFormatter implements IFormatter {

	private final SimpleDateFormat displayFormat;
	private Date value;

	/**
	 * @param editPattern pattern for typing a date; the stand-in date widgets are edited through
	 *            SWT DateTime fields, so only the display pattern is used
	 * @param displayPattern pattern of the shown text, e.g. "yyyy-MM-dd"
	 */
	public DateFormatter(String editPattern, String displayPattern) {
		displayFormat = new SimpleDateFormat(displayPattern);
	}

	@Override
	public void setValue(Object value) {
		this.value = (Date) value;
	}

	/** The value in the display pattern; "" without a value. */
	@Override
	public String getDisplayString() {
		return value == null ? "" : displayFormat.format(value);
	}
}

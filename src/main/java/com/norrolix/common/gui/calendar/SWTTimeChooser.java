package com.norrolix.common.gui.calendar;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

/**
 * Time-of-day chooser (hours, minutes, seconds) on an SWT {@link DateTime}; read and set through
 * {@link #getTimeEditor()}.
 */
public class SWTTimeChooser extends Composite {

	private final DateTime time;
	private final TimeEditor timeEditor = new TimeEditor();

	/**
	 * @param style SWT.BORDER gives the time field a border
	 */
	public SWTTimeChooser(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		time = new DateTime(this, SWT.TIME | SWT.MEDIUM | (style & SWT.BORDER));
	}

	public TimeEditor getTimeEditor() {
		return timeEditor;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		time.setEnabled(enabled);
	}

	/**
	 * Reads and sets the chosen time.
	 */
	public class TimeEditor {

		/** Takes the time of day of the date. */
		public void setTime(Date date) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			time.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		}

		/** Today at the chosen time of day. */
		public Date getTime() {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, time.getHours());
			calendar.set(Calendar.MINUTE, time.getMinutes());
			calendar.set(Calendar.SECOND, time.getSeconds());
			calendar.set(Calendar.MILLISECOND, 0);
			return calendar.getTime();
		}

		/** The chosen time as "HH:mm:ss". */
		public String getText() {
			return String.format("%02d:%02d:%02d", time.getHours(), time.getMinutes(), time.getSeconds());
		}
	}
}

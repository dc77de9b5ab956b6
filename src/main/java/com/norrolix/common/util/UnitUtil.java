package com.norrolix.common.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats storage sizes for display, in a form that TablespaceForm.getMBSize reads back.
 */
public class UnitUtil {

	/** The units getMBSize reads back; larger sizes stay in TB. */
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	private UnitUtil() {
	}

	/**
	 * Formats a size given in unit ("B", "KB", "MB", ...) in the largest unit that keeps the number
	 * at 1 or more, with up to two decimals and a decimal point whatever the locale: format(2048, "KB") gives "2MB",
	 * format(1.5, "GB") gives "1.5GB", format(0.5, "MB") gives "512KB". Zero keeps the given unit.
	 */
	public static String format(double value, String unit) {
		int index = 0;
		while (!UNITS[index].equalsIgnoreCase(unit)) {
			index++;
		}
		if (value != 0) {
			while (Math.abs(value) >= 1024 && index < UNITS.length - 1) {
				value /= 1024;
				index++;
			}
			while (Math.abs(value) < 1 && index > 0) {
				value *= 1024;
				index--;
			}
		}
		return new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value) + UNITS[index];
	}
}

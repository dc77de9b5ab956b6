package com.norrolix.common.util;

import java.text.DecimalFormat;

/**
 * Formats storage sizes for display.
 */
public class UnitUtil {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

	private UnitUtil() {
	}

	/**
	 * Formats a size given in unit ("B", "KB", "MB", ...) in the largest unit that keeps the number
	 * at 1 or more, with up to two decimals: format(2048, "KB") gives "2 MB", format(0.5, "MB")
	 * gives "512 KB". Zero keeps the given unit.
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
		return new DecimalFormat("#.##").format(value) + " " + UNITS[index];
	}
}

package com.norrolix.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting and parsing with {@link SimpleDateFormat} patterns.
 */
public class DateUtil {

	private DateUtil() {
	}

	/**
	 * The current date and time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getDateTime() {
		return getDate(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Parses the start of the text with the pattern (trailing text such as the fraction of a
	 * timestamp is ignored); returns null when the text does not start with a valid date.
	 */
	public static Date parse(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}

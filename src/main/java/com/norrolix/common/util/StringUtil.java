package com.norrolix.common.util;

import java.util.regex.Pattern;

/**
 * Null-safe string helpers and the parsing of server version texts such as {@code V8.1.2-125000trunc}.
 */
public class StringUtil {

	public static final String LINE_SEPARATOR = System.lineSeparator();

	private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");

	private StringUtil() {
	}

	/** True for null or "" (blanks count as text). */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** The trimmed text, "" for null. */
	public static String trimToEmpty(String s) {
		return s == null ? "" : s.trim();
	}

	/** The trimmed text, null for null. */
	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	/** Equality where two nulls are equal. */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Whether the text is a decimal number literal such as 12, -3 or 0.5. */
	public static boolean isNumerical(String s) {
		return s != null && NUMBER.matcher(s).matches();
	}

	/**
	 * The build number of a server version: the digits between the last '-' before the last "trunc" and that
	 * "trunc", e.g. 125000 for {@code V8.1.2-125000trunc}; 0 when there is none.
	 */
	public static long parseDBSvnNumber(String serverVersion) {
		if (serverVersion == null) {
			return 0;
		}
		int end = serverVersion.lastIndexOf("trunc");
		if (end < 0) {
			return 0;
		}
		int begin = serverVersion.substring(0, end).lastIndexOf('-');
		if (begin < 0) {
			return 0;
		}
		try {
			return Long.parseLong(serverVersion.substring(begin + 1, end).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Whether a server of the given version has a feature that came with major version {@code majorVersion}, build
	 * {@code minSvn}: its major number (after the leading 'V') is greater, or equal with a build of at least minSvn.
	 */
	public static boolean versionSupport(String serverVersion, int majorVersion, long minSvn) {
		if (serverVersion == null) {
			return false;
		}
		String v = serverVersion.trim();
		int i = v.startsWith("V") || v.startsWith("v") ? 1 : 0;
		int start = i;
		while (i < v.length() && Character.isDigit(v.charAt(i))) {
			i++;
		}
		if (i == start) {
			return false;
		}
		int major = Integer.parseInt(v.substring(start, i));
		return major > majorVersion || major == majorVersion && parseDBSvnNumber(v) >= minSvn;
	}
}

package com.norrolix.common.util;

/**
 * Facts about the operating system the program runs on.
 */
public class SystemUtil {

	private static final int WINDOWS = 1;
	private static final int OTHER = 2;

	/** The operating system: 1 for Windows, 2 for any other. */
	public static final int CURRENT_OS = System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? WINDOWS : OTHER;

	public static final String LINE_SEPARATOR = System.lineSeparator();

	private SystemUtil() {
	}

	/** {@link #CURRENT_OS}: 1 for Windows, 2 for any other. */
	public static int getOS() {
		return CURRENT_OS;
	}

	public static boolean isWindows() {
		return CURRENT_OS == WINDOWS;
	}
}

package com.norrolix.common.util;

/**
 * The text encodings that {@link EncodingDetector} tells apart: the detector returns an index into
 * {@link #javaname}.
 */
public class Encoding {

	public static final int UTF8 = 0;
	/** UTF-16 with a byte order mark; the "UTF-16" decoder reads the mark and drops it. */
	public static final int UTF16 = 1;
	public static final int GB18030 = 2;

	/** Java charset names, indexed by the constants above. */
	public static String[] javaname = { "UTF-8", "UTF-16", "GB18030" };

	private Encoding() {
	}
}

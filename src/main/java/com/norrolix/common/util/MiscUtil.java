package com.norrolix.common.util;

import java.io.Closeable;
import java.io.IOException;

import com.norrolix.common.persistence.session.Session;

/**
 * Quiet close helpers for finally blocks.
 */
public class MiscUtil {

	private MiscUtil() {
	}

	/** Closes the stream or reader, ignoring null and errors. */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// closing quietly
			}
		}
	}

	/** Closes the session's connection, ignoring null. */
	public static void close(Session session) {
		if (session != null) {
			session.close();
		}
	}
}

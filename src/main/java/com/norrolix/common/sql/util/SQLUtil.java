package com.norrolix.common.sql.util;

import java.io.IOException;
import java.io.Reader;

import com.norrolix.common.sql.yacc.SQLLexer;

/**
 * SQL text helpers.
 */
public class SQLUtil {

	private SQLUtil() {
	}

	/**
	 * Splits a SQL script into statements and reports each to the listener (see {@link SQLLexer}).
	 *
	 * @param terminator the text that ends a statement; null for ";"
	 */
	public static void splitSqls(Reader reader, String terminator, SQLLexer.SQLLexerListener listener) throws IOException {
		new SQLLexer(reader, terminator == null ? ";" : terminator, listener).split();
	}

	/** Doubles the single quotes of a value that goes into a SQL string literal. */
	public static String processSingleQuoteOfName(String s) {
		return s.replace("'", "''");
	}
}

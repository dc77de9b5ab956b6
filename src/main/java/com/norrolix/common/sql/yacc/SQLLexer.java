package com.norrolix.common.sql.yacc;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits a SQL script into statements. A statement ends with the terminator (";" by default) or
 * with a line that holds only "/"; terminators inside '...' and "..." quotes, -- line comments and
 * /* block comments do not count. Each statement is reported without its terminator, trimmed and
 * without the comments before it; empty statements are skipped. Text after the last terminator is
 * reported as a last statement.
 */
public class SQLLexer {

	/**
	 * Receives the statements of a script.
	 */
	public interface SQLLexerListener {

		void sqlStatementFound(String sql, SqlPosition position);

		/** The script ends inside a quote or a block comment; its last statement is not reported. */
		void parseError(Exception e);

		/** Called once after the whole script has been read. */
		void parseEnd();
	}

	private final Reader reader;
	private final String terminator;
	private final SQLLexerListener listener;

	private final StringBuilder statement = new StringBuilder();
	private int startLine;
	private int startOffset;

	public SQLLexer(Reader reader, String terminator, SQLLexerListener listener) {
		this.reader = reader;
		this.terminator = terminator;
		this.listener = listener;
	}

	/** Reads the whole script and reports its statements to the listener. */
	public void split() throws IOException {
		String text = readAll();
		int n = text.length();
		int line = 1;
		int i = 0;
		while (i < n) {
			char c = text.charAt(i);
			boolean comment = false;
			int end;
			if (c == '\'' || c == '"') {
				end = text.indexOf(c, i + 1);
				// a doubled quote inside the literal continues it
				while (end >= 0 && end + 1 < n && text.charAt(end + 1) == c) {
					end = text.indexOf(c, end + 2);
				}
				if (end < 0) {
					fail("Unterminated quote starting on line " + line);
					return;
				}
				end++;
			} else if (text.startsWith("--", i)) {
				comment = true;
				end = text.indexOf('\n', i);
				end = end < 0 ? n : end;
			} else if (text.startsWith("/*", i)) {
				comment = true;
				end = text.indexOf("*/", i + 2);
				if (end < 0) {
					fail("Unterminated comment starting on line " + line);
					return;
				}
				end += 2;
			} else if (text.startsWith(terminator, i)) {
				flush();
				i += terminator.length();
				continue;
			} else if (c == '/' && aloneOnLine(text, i)) {
				flush();
				i++;
				continue;
			} else {
				end = i + 1;
			}
			if (statement.length() > 0) {
				statement.append(text, i, end);
			} else if (!comment && !Character.isWhitespace(c)) {
				startLine = line;
				startOffset = i;
				statement.append(text, i, end);
			}
			for (int j = i; j < end; j++) {
				if (text.charAt(j) == '\n') {
					line++;
				}
			}
			i = end;
		}
		flush();
		listener.parseEnd();
	}

	private String readAll() throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[8192];
		int read;
		while ((read = reader.read(buffer)) >= 0) {
			sb.append(buffer, 0, read);
		}
		return sb.toString();
	}

	private void flush() {
		String sql = statement.toString().trim();
		statement.setLength(0);
		if (!sql.isEmpty()) {
			listener.sqlStatementFound(sql, new SqlPosition(startLine, startOffset));
		}
	}

	private void fail(String message) {
		statement.setLength(0);
		listener.parseError(new IllegalStateException(message));
		listener.parseEnd();
	}

	/** True when the character at i is the only non-blank one of its line. */
	private static boolean aloneOnLine(String text, int i) {
		int start = text.lastIndexOf('\n', i - 1) + 1;
		int end = text.indexOf('\n', i);
		return text.substring(start, i).isBlank() && text.substring(i + 1, end < 0 ? text.length() : end).isBlank();
	}
}

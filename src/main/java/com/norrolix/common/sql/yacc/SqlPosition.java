package com.norrolix.common.sql.yacc;

/**
 * Where a statement starts in its script.
 */
public class SqlPosition {

	/** 1-based line of the statement's first character. */
	public final int line;
	/** 0-based character offset of the statement's first character. */
	public final int offset;

	SqlPosition(int line, int offset) {
		this.line = line;
		this.offset = offset;
	}
}

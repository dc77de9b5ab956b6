package com.norrolix.common.persistence.model;

import java.util.List;

/**
 * The rows of a query result.
 */
public class SQLTable {

	private final List<SQLRow> rows;

	public SQLTable(List<SQLRow> rows) {
		this.rows = rows;
	}

	public int getRowCount() {
		return rows.size();
	}
}

package com.norrolix.monitor.model;

/**
 * Node object of the SQL monitor. It owns the tool-SQL filter the SqlForm starts with (all tool SQL hidden).
 */
public class Sql extends MonitorObject {

	private final SqlFilter sqlFilter = new SqlFilter();

	public Sql(String name) {
		super(name);
	}

	public SqlFilter getSqlFilter() {
		return sqlFilter;
	}
}

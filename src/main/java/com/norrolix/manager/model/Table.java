/*
 * TableDao.getTables fills both fields, and its index, rebuild and statistics queries read
 * getSchema().getName(), so a table needs its schema set before use.
 */
package com.norrolix.manager.model;

/**
 * A table of a schema.
 */
public class Table {

	private String name;
	private Schema schema;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
}

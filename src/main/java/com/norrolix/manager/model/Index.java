package com.norrolix.manager.model;

/**
 * An index of a table.
 */
public class Index {

	private final long id;
	private final String schemaName;
	private final String name;

	public Index(long id, String schemaName, String name) {
		this.id = id;
		this.schemaName = schemaName;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getName() {
		return name;
	}

	/** The name qualified by its schema: {@code SCHEMA.INDEX}. */
	public String getFullName() {
		return schemaName + "." + name;
	}
}

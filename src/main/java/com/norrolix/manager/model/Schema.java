package com.norrolix.manager.model;

/**
 * A schema of the database.
 */
public class Schema {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

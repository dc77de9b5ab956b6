package com.norrolix.monitor.model;

/**
 * Node object of the database event monitor.
 */
public class DbEvent extends MonitorObject {

	public DbEvent(String name) {
		super(name);
	}
}

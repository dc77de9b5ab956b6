package com.norrolix.monitor.model;

/**
 * Node object of the session monitor (not the database session of the persistence layer).
 */
public class Session extends MonitorObject {

	public Session(String name) {
		super(name);
	}
}

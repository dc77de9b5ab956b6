package com.norrolix.monitor.model;

/**
 * Node object of the DB link monitor.
 */
public class Dblink extends MonitorObject {

	public Dblink(String name) {
		super(name);
	}
}

package com.norrolix.monitor.model;

/**
 * Node object of the redo log buffer monitor.
 */
public class LogBuffer extends MonitorObject {

	public LogBuffer(String name) {
		super(name);
	}
}

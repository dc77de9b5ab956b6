package com.norrolix.monitor.model;

/**
 * Node object of the redo log file monitor.
 */
public class LogFile extends MonitorObject {

	public LogFile(String name) {
		super(name);
	}
}

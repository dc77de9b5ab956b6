package com.norrolix.monitor.model;

/**
 * Node object of the thread monitor (not java.lang.Thread).
 */
public class Thread extends MonitorObject {

	public Thread(String name) {
		super(name);
	}
}

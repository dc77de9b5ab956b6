package com.norrolix.monitor.model;

/**
 * Node object of the recovery status monitor of a primary.
 */
public class RecoverStatus extends MonitorObject {

	public RecoverStatus(String name) {
		super(name);
	}
}

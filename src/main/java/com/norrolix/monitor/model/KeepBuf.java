package com.norrolix.monitor.model;

/**
 * Node object of the keep-buffer monitor of a standby.
 */
public class KeepBuf extends MonitorObject {

	public KeepBuf(String name) {
		super(name);
	}
}

package com.norrolix.monitor.model;

/**
 * Node object of the redo apply log task monitor of a standby.
 */
public class RapplyLogTask extends MonitorObject {

	public RapplyLogTask(String name) {
		super(name);
	}
}

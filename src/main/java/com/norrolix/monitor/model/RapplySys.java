package com.norrolix.monitor.model;

/**
 * Node object of the redo apply system monitor of a standby.
 */
public class RapplySys extends MonitorObject {

	public RapplySys(String name) {
		super(name);
	}
}

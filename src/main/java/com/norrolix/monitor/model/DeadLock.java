package com.norrolix.monitor.model;

/**
 * Node object of the deadlock history (ErrForm, form type 3).
 */
public class DeadLock extends MonitorObject {

	public DeadLock(String name) {
		super(name);
	}
}

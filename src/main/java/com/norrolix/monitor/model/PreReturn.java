package com.norrolix.monitor.model;

/**
 * Node object of the pre-return history (OtherForm, form type 5).
 */
public class PreReturn extends MonitorObject {

	public PreReturn(String name) {
		super(name);
	}
}

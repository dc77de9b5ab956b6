package com.norrolix.monitor.model;

/**
 * Node object of the runtime error history (ErrForm, form type 2).
 */
public class RuntimeErr extends MonitorObject {

	public RuntimeErr(String name) {
		super(name);
	}
}

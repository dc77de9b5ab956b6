package com.norrolix.monitor.model;

/**
 * Node object of the transaction monitor.
 */
public class Transaction extends MonitorObject {

	public Transaction(String name) {
		super(name);
	}
}

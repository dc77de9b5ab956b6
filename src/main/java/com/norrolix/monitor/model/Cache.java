package com.norrolix.monitor.model;

/**
 * Node object of the cache monitor (plan, SQL and result-set caches).
 */
public class Cache extends MonitorObject {

	public Cache(String name) {
		super(name);
	}
}

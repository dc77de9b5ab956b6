package com.norrolix.monitor.model;

/**
 * Node object of the memory monitor; its counters are the memory pools.
 */
public class MemoryPerformance extends Performance {

	public MemoryPerformance(String name) {
		super(name);
	}
}

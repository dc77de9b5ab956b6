package com.norrolix.monitor.model;

/**
 * Base of the monitor objects whose values are read as performance counters (buffer pools, memory, statistics); the
 * statistics forms hand it to IPerformanceService.getCounterValues.
 */
public abstract class Performance extends MonitorObject {

	public Performance() {
	}

	public Performance(String name) {
		super(name);
	}
}

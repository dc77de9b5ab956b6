package com.norrolix.monitor.model;

import java.util.List;

/**
 * A statistics category (the name is the statistic/tab title) together with the counters loaded for it.
 */
public class StatisticPerformance extends Performance {

	private List<Counter> counters;

	public StatisticPerformance() {
	}

	public StatisticPerformance(String name) {
		super(name);
	}

	public List<Counter> getCounters() {
		return counters;
	}

	public void setCounters(List<Counter> counters) {
		this.counters = counters;
	}
}

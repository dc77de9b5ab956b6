package com.norrolix.monitor.service;

import com.norrolix.monitor.model.Index;

/**
 * Notified by the performance collector.
 */
public interface IPerformanceListener {

	void started();

	/** A new reading of the indexes, values in the same order. */
	void performanceDataCollected(Index[] indexes, double[] values);

	/** The index's value crossed its alert threshold. */
	void alerted(Index index, double value);

	void stopped();
}

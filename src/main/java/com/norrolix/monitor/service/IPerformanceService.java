package com.norrolix.monitor.service;

import java.util.List;

import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.Index;
import com.norrolix.monitor.model.Performance;
import com.norrolix.monitor.model.PerformanceConfig;

/**
 * Performance counters and indexes, and the saved performance settings per server.
 */
public interface IPerformanceService {

	List<Index> getAllIndexes();

	List<Counter> getBufferCounters();

	/** Fills the values of the counters of the performance object; siteId null = no site restriction. */
	void getCounterValues(List<Counter> counters, Performance performance, Long siteId);

	/** The current values of the indexes, in the same order. */
	double[] getIndexValues(Index[] indexes);

	/** The directory under which the performance data of each server is saved. */
	String getMonitorExplorerRootDirPath();

	/** The saved settings of the server, or the default settings when none are saved. */
	PerformanceConfig getPerformanceConfig(String host, int port);

	/** The name of the server's directory under the root directory. */
	String getPerformanceDirName(String host, int port);

	void savePerformanceConfig(String dirName, PerformanceConfig config);
}

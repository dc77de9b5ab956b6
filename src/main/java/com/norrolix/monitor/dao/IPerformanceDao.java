package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.StatisticPerformance;

/**
 * Performance figures: statistics counters, memory, threads, latches, checkpoints and the dictionary cache.
 */
public interface IPerformanceDao {

	/** Clears the server-side history behind the monitor form of the given type. */
	void clearTable(int formType);

	/** Fills the values of the memory counters of a site (null = no site restriction). */
	void fillMemoryCounterValues(Long siteId, List<Counter> counters);

	/** Sets the statistics counters (matched by id) to their present values on a site (null = no site restriction). */
	void fillStatisticCounterValues(Long siteId, List<Counter> counters);

	/** The statistics counters of the performance object; kind 1 = all counters. */
	List<Counter> getAllStatisticCounters(StatisticPerformance performance, int kind);

	List<SQLRow> getCkptHistory(Long threadId, Long siteId);

	List<SQLRow> getDictCache(Long siteId);

	List<SQLRow> getDictCacheObject(Long siteId);

	List<SQLRow> getLatches(long threadId, Long siteId);

	/**
	 * Memory used, CPU used, active threads, active sessions and total sessions of a site (null = the connected site);
	 * null when no reading is available.
	 */
	Double[] getMCTS(Long siteId);

	List<Counter> getMemoryCounters(Long siteId);

	List<SQLRow> getThreadHistory(Long siteId);

	/** Rows of column set 8. */
	List<SQLRow> getThreads(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);
}

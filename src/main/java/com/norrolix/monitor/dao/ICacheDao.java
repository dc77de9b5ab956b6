package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

/**
 * The SQL cache: cache items and the plans, result sets and statements they hold.
 */
public interface ICacheDao {

	/** Rows of column set 6. */
	List<SQLRow> getCacheItem(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);

	/** The plan of a cache item; siteId null = no site restriction. */
	List<SQLRow> getCachePln(long cacheItem, Long siteId);

	List<SQLRow> getCacheRs(long cacheItem, Long siteId);

	List<SQLRow> getCacheSQL(long cacheItem, Long siteId);

	/** The cache summary per site; siteId -1 = all sites. */
	List<SQLRow> getScpCache(List<FilterCond> filterCondList, int siteId);
}

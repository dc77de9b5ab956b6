package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

/**
 * The dictionary object cache.
 */
public interface IDbCacheDao {

	/** The cache summary per site; siteId -1 = all sites. */
	List<SQLRow> getDbCache(List<FilterCond> filterCondList, int siteId);

	/** Rows of column set 54. */
	List<SQLRow> getDbObjectCaches(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);
}

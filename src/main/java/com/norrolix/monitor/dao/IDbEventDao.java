package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

/**
 * Database events.
 */
public interface IDbEventDao {

	/** Rows of column set 41. */
	List<SQLRow> getDbEvents(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);
}

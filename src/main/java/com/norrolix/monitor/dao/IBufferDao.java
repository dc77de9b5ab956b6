package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

/**
 * Buffer pools.
 */
public interface IBufferDao {

	/** Rows of column set 9. */
	List<SQLRow> getBufferPool(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);
}

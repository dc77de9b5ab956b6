package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

/**
 * Database links.
 */
public interface IDblinkDao {

	/** Rows of column set 40. */
	List<SQLRow> getDblinks(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);
}

package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

/**
 * Database and instance rows of the monitor (not the manager's IDatabaseDao).
 */
public interface IDatabaseDao {

	/** Rows of column set 14. */
	List<SQLRow> getDatabase(List<FilterCond> filterCondList, OrderByObject obj);

	/** The instance rows shown under the database. */
	List<SQLRow> getInstance(List<FilterCond> filterCondList, OrderByObject obj);
}

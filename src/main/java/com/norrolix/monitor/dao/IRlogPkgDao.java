package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

/**
 * Redo log packages.
 */
public interface IRlogPkgDao {

	/** Rows of column set 58. */
	List<SQLRow> getRlogPkgStats(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);

	/** Rows of column set 57. */
	List<SQLRow> getRlogPkgs(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);
}

package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.DcrInfo;

/**
 * The DCR configuration of a cluster database.
 */
public interface IDcrCfgDao {

	/** Rows of column set 52. */
	List<SQLRow> getDcrEps(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);

	/** Rows of column set 51. */
	List<SQLRow> getDcrGroups(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);

	/** The DCR facts, or null when the server has no DCR configuration. */
	DcrInfo getDcrInfo();
}

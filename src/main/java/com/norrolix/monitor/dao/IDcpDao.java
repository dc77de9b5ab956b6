package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

/**
 * The DCP agent: its connection pool and instances.
 */
public interface IDcpDao {

	/** Rows of column set 44. */
	List<SQLRow> getDcpConnpool(List<FilterCond> filterCondList, OrderByObject obj);

	/** Rows of column set 45. */
	List<SQLRow> getDcpInsts(List<FilterCond> filterCondList, OrderByObject obj);
}

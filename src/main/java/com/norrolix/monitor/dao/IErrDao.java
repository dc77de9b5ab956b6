/*
 * Each read takes filter conditions; only the runtime error history is paged, and the error count
 * takes its own row filter list.
 */
package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

/**
 * Runtime error and deadlock history.
 */
public interface IErrDao {

	List<SQLRow> getRuntimeErrHistory(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);

	List<SQLRow> getDeadLockHistory(List<FilterCond> filterCondList, OrderByObject obj);

	long getRunTimeErrsCount(List<FilterCond> rowFilterCondList);
}

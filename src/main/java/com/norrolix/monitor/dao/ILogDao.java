package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

/**
 * Redo log files, the redo log and the log buffers.
 */
public interface ILogDao {

	List<SQLRow> getLogFile(List<FilterCond> filterCondList, OrderByObject obj);

	List<SQLRow> getRLog(List<FilterCond> filterCondList, OrderByObject obj);

	List<SQLRow> getLogBuffer(List<FilterCond> filterCondList, OrderByObject obj);
}

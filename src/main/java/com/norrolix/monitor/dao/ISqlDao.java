package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.SQLFile;
import com.norrolix.monitor.model.SqlFilter;

/**
 * SQL history, plan nodes and the analysis of SQL log files.
 */
public interface ISqlDao {

	List<SQLRow> getSqlHistory(List<FilterCond> filterCondList, SqlFilter sqlFilter, OrderByObject obj, long pageSize,
			long pageNum);

	List<SQLRow> getSqlNodeHistory(long execID, Long siteId);

	List<SQLRow> getCurSqlNode(long nodeID, Long siteId);

	/** Loads the SQL log file into a new table of that name; returns the number of entries loaded. */
	int readFileByLines(String fileName, String tableName);

	List<SQLFile> getSQLFiles(String tableName, int exeTime, String content);

	void dropTable(String tableName);

	long getSqlsCount(List<FilterCond> rowFilterCondList);
}

/*
 * Tablespace rows come paged and filtered, with a separate count over a row filter list; data
 * files are read per group id and site.
 */
package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

/**
 * Tablespaces and data files.
 */
public interface IStorageDao {

	List<SQLRow> getTableSpace(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);

	List<SQLRow> getDataFile(long groupID, Long siteId);

	List<SQLRow> getHugeTableSpaces();

	long getTableSpacesCount(List<FilterCond> rowFilterCondList);
}

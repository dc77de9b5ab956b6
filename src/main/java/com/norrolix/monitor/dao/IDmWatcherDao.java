package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

/**
 * Standby/watcher facts: instance mode, archiving, redo apply and recovery.
 */
public interface IDmWatcherDao {

	/** The archive type other than asynchronous, compared with Constant.ARCH_TYPE_*. */
	String getArchTypeExceptAsync();

	/** The instance mode, compared with Constant.INSTANCE_MODE_*. */
	String getInstanceMode();

	/** Rows of column set 47. */
	List<SQLRow> getKeepBuf(List<FilterCond> filterCondList, OrderByObject obj);

	/** Rows of column set 49. */
	List<SQLRow> getRapplyLogTask(List<FilterCond> filterCondList, OrderByObject obj);

	/** Rows of column set 48. */
	List<SQLRow> getRapplySys(List<FilterCond> filterCondList, OrderByObject obj);

	/** Rows of column set 46. */
	List<SQLRow> getRecoverStatus(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);
}

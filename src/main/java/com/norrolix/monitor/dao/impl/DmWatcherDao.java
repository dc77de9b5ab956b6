package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.dao.IDmWatcherDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

/**
 * Facts of a primary/standby pair: the instance mode (SYS.V$INSTANCE), the archive destinations (V$DM_ARCH_INI), the
 * recovery status of the standbys a primary ships redo to (V$RECOVER_STATUS), and on a standby the kept redo packages
 * (V$KEEP_RLOG_PKG) and the redo apply (V$RAPPLY_SYS, V$RAPPLY_LOG_TASK). The lists are rows per site.
 */
@Service
public class DmWatcherDao extends BaseDao implements IDmWatcherDao {

	/**
	 * The type of the first archive destination (by ARCH_DEST) that ships redo to another instance other than
	 * asynchronously: REALTIME, TIMELY, MARCH or SYNC. The server's own LOCAL archive and ASYNC destinations (fed on a
	 * timer, beside the pair) are left out. Null when there is no such destination.
	 */
	@Override
	public String getArchTypeExceptAsync() {
		String sql = "SELECT ARCH_TYPE FROM SYS.V$DM_ARCH_INI WHERE ARCH_TYPE NOT IN (?, ?) ORDER BY ARCH_DEST";
		return select(debug(sql), new Object[] { "LOCAL", "ASYNC" }, rs -> rs.next() ? rs.getString(1) : null);
	}

	/** The mode of the instance: NORMAL, PRIMARY or STANDBY. */
	@Override
	public String getInstanceMode() {
		String sql = "SELECT MODE$ FROM SYS.V$INSTANCE";
		return select(debug(sql), rs -> rs.next() ? rs.getString(1) : null);
	}

	@Override
	public List<SQLRow> getKeepBuf(List<FilterCond> filterCondList, OrderByObject obj) {
		return rows(47, "SYS.V$KEEP_RLOG_PKG", "DB_MAGIC", filterCondList, obj, 0, 0);
	}

	@Override
	public List<SQLRow> getRapplyLogTask(List<FilterCond> filterCondList, OrderByObject obj) {
		return rows(49, "SYS.V$RAPPLY_LOG_TASK", "TASK_ID", filterCondList, obj, 0, 0);
	}

	@Override
	public List<SQLRow> getRapplySys(List<FilterCond> filterCondList, OrderByObject obj) {
		return rows(48, "SYS.V$RAPPLY_SYS", "PRIMARY_MAGIC", filterCondList, obj, 0, 0);
	}

	@Override
	public List<SQLRow> getRecoverStatus(List<FilterCond> filterCondList, OrderByObject obj, long pageSize,
			long pageNum) {
		return rows(46, "SYS.V$RECOVER_STATUS", "ARCH_DEST", filterCondList, obj, pageSize, pageNum);
	}

	/**
	 * The site and the other columns of the set from the view, on every site of an MPP system, filtered and ordered
	 * through Util; without a sort by site, then the key column. Paged as the other DAOs page ("top offset, count").
	 */
	private List<SQLRow> rows(int type, String view, String key, List<FilterCond> filterCondList, OrderByObject obj,
			long pageSize, long pageNum) {
		return selectRows(ViewQuery.columnSet(type, view, key, filterCondList, obj, pageSize, pageNum, getMppHint()),
				null);
	}
}

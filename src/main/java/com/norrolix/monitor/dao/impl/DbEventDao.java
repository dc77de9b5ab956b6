package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.IDbEventDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

/**
 * The wait events of the server (SYS.V$SYSTEM_EVENT), counted since it started: one row per event and site, value 0
 * the site.
 */
@Service
public class DbEventDao extends BaseDao implements IDbEventDao {

	/**
	 * The columns of set 41, filtered and ordered through Util; without a sort by site, then event id. Paged as the
	 * other DAOs page: page 3 of 20 rows is "select top 40, 20".
	 */
	@Override
	public List<SQLRow> getDbEvents(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum) {
		List<ColumnInfo> columns = Util.getColumnInfos(41);
		StringBuilder sql = new StringBuilder("select");
		if (pageSize > 0 && pageNum > 0) {
			sql.append(" top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize);
		}
		sql.append(getMppHint()).append(" SF_GET_EP_SEQNO(rowid)");
		for (ColumnInfo column : columns.subList(1, columns.size())) {
			sql.append(", ").append(column.getColName());
		}
		sql.append(" FROM SYS.V$SYSTEM_EVENT WHERE 100>99");
		sql.append(Util.getFilterSql(filterCondList, 41, null, null, null));
		sql.append(obj != null ? Util.getOrderSql(obj, 41, null, null) : " ORDER BY SF_GET_EP_SEQNO(rowid), EVENT_ID");
		if (Constant.DEBUG) {
			System.out.println("[sql]:" + sql);
		}
		return selectRows(sql.toString(), null);
	}
}

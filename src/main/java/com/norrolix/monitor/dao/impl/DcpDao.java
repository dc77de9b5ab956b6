package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.IDcpDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

/**
 * The DCP agent in front of the server: its connection pools (SYS.V$DCP_CONNPOOL) and the instances it connects to
 * (SYS.V$DCP_INST), one row per pool or instance and site, value 0 the site.
 */
@Service
public class DcpDao extends BaseDao implements IDcpDao {

	/** The columns of set 44, filtered and ordered through Util; without a sort by site, then pool id. */
	@Override
	public List<SQLRow> getDcpConnpool(List<FilterCond> filterCondList, OrderByObject obj) {
		return rows(44, "SYS.V$DCP_CONNPOOL", "POOL_ID", filterCondList, null, obj);
	}

	/**
	 * The columns of set 45; without a sort by site, then instance name. DcpAgentForm passes the conditions of its
	 * pool table here too: of those only the site conditions (column 0, the one column the two sets share) apply.
	 */
	@Override
	public List<SQLRow> getDcpInsts(List<FilterCond> filterCondList, OrderByObject obj) {
		return rows(45, "SYS.V$DCP_INST", "INST_NAME", filterCondList, new int[] { 1, 2, 3, 4, 5, 6 }, obj);
	}

	private List<SQLRow> rows(int type, String view, String key, List<FilterCond> filterCondList, int[] excluded,
			OrderByObject obj) {
		List<ColumnInfo> columns = Util.getColumnInfos(type);
		StringBuilder sql = new StringBuilder("SELECT").append(getMppHint()).append(" SF_GET_EP_SEQNO(rowid)");
		for (ColumnInfo column : columns.subList(1, columns.size())) {
			sql.append(", ").append(column.getColName());
		}
		sql.append(" FROM ").append(view).append(" WHERE 100>99");
		sql.append(Util.getFilterSql(filterCondList, type, null, excluded, null));
		sql.append(obj != null ? Util.getOrderSql(obj, type, null, null) : " ORDER BY SF_GET_EP_SEQNO(rowid), " + key);
		if (Constant.DEBUG) {
			System.out.println("[sql]:" + sql);
		}
		return selectRows(sql.toString(), null);
	}
}

package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.IDcrCfgDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.DcrInfo;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

/**
 * The DCR configuration of a shared-storage cluster from SYS.V$DCR_INFO, V$DCR_GROUP and V$DCR_EP. It is one for the
 * whole cluster, so the rows carry no site and the queries no MPP hint.
 */
@Service
public class DcrCfgDao extends BaseDao implements IDcrCfgDao {

	/** Rows of column set 52; DcrCfgForm selects the endpoints of one group with a condition on column 0. */
	@Override
	public List<SQLRow> getDcrEps(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum) {
		return rows(52, "SYS.V$DCR_EP", " ORDER BY GROUP_NAME, EP_SEQNO", filterCondList, obj, pageSize, pageNum);
	}

	@Override
	public List<SQLRow> getDcrGroups(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum) {
		return rows(51, "SYS.V$DCR_GROUP", " ORDER BY GROUP_SEQNO", filterCondList, obj, pageSize, pageNum);
	}

	/** The one row of V$DCR_INFO; a server without DCR configuration has none. */
	@Override
	public DcrInfo getDcrInfo() {
		String sql = "SELECT VERSION$, N_GROUP, VTD_PATH, UDP_FLAG, UDP_OGUID FROM SYS.V$DCR_INFO";
		if (Constant.DEBUG) {
			System.out.println("[sql]:" + sql);
		}
		return select(sql, rs -> rs.next()
				? new DcrInfo(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getInt(4), rs.getString(5))
				: null);
	}

	/**
	 * The columns of the set (none is a site) from the view, filtered and ordered through Util, in the given default
	 * order without a sort, paged as the other DAOs page ("top offset, count").
	 */
	private List<SQLRow> rows(int type, String view, String defaultOrder, List<FilterCond> filterCondList,
			OrderByObject obj, long pageSize, long pageNum) {
		List<ColumnInfo> columnInfos = Util.getColumnInfos(type);
		StringBuilder sql = new StringBuilder("select");
		if (pageSize > 0 && pageNum > 0) {
			sql.append(" top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize);
		}
		for (int i = 0; i < columnInfos.size(); i++) {
			sql.append(i == 0 ? " " : ", ").append(columnInfos.get(i).getColName());
		}
		sql.append(" FROM ").append(view).append(" WHERE 100>99");
		sql.append(Util.getFilterSql(filterCondList, type, null, null, null));
		sql.append(obj != null ? Util.getOrderSql(obj, type, null, null) : defaultOrder);
		if (Constant.DEBUG) {
			System.out.println("[sql]:" + sql);
		}
		return selectRows(sql.toString(), null);
	}
}

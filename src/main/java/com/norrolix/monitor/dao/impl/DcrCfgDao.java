package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.dao.IDcrCfgDao;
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
		return selectRows(ViewQuery.columnSet(52, "SYS.V$DCR_EP", "GROUP_NAME, EP_SEQNO", filterCondList, obj, pageSize,
				pageNum, ""), null);
	}

	@Override
	public List<SQLRow> getDcrGroups(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum) {
		return selectRows(ViewQuery.columnSet(51, "SYS.V$DCR_GROUP", "GROUP_SEQNO", filterCondList, obj, pageSize,
				pageNum, ""), null);
	}

	/** The one row of V$DCR_INFO; a server without DCR configuration has none. */
	@Override
	public DcrInfo getDcrInfo() {
		String sql = "SELECT VERSION$, N_GROUP, VTD_PATH, UDP_FLAG, UDP_OGUID FROM SYS.V$DCR_INFO";
		return select(debug(sql), rs -> rs.next()
				? new DcrInfo(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getInt(4), rs.getString(5))
				: null);
	}
}

package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.dao.IDcpDao;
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
		return selectRows(ViewQuery.columnSet(44, "SYS.V$DCP_CONNPOOL", "POOL_ID", filterCondList, obj, 0, 0,
				getMppHint()), null);
	}

	/**
	 * The columns of set 45; without a sort by site, then instance name. DcpAgentForm passes the conditions of its
	 * pool table here too: of those only the site conditions (column 0, the one column the two sets share) apply.
	 */
	@Override
	public List<SQLRow> getDcpInsts(List<FilterCond> filterCondList, OrderByObject obj) {
		List<FilterCond> sites = filterCondList == null ? null
				: filterCondList.stream().filter(cond -> cond.getColNo() == 0).toList();
		return selectRows(ViewQuery.columnSet(45, "SYS.V$DCP_INST", "INST_NAME", sites, obj, 0, 0, getMppHint()),
				null);
	}
}

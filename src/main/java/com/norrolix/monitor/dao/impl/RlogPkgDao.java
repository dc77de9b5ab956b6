package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.dao.IRlogPkgDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

/**
 * The redo log packages in the log buffer of every site (SYS.V$RLOG_PKG, column set 57) and their statistics, one row
 * per site (SYS.V$RLOG_PKG_STAT, column set 58). Lengths are in bytes.
 */
@Service
public class RlogPkgDao extends BaseDao implements IRlogPkgDao {

	@Override
	public List<SQLRow> getRlogPkgStats(List<FilterCond> filterCondList, OrderByObject obj, long pageSize,
			long pageNum) {
		return selectRows(ViewQuery.columnSet(58, "SYS.V$RLOG_PKG_STAT", null, filterCondList, obj, pageSize, pageNum,
				getMppHint()), null);
	}

	@Override
	public List<SQLRow> getRlogPkgs(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum) {
		return selectRows(ViewQuery.columnSet(57, "SYS.V$RLOG_PKG", "SEQ_NO", filterCondList, obj, pageSize, pageNum,
				getMppHint()), null);
	}
}

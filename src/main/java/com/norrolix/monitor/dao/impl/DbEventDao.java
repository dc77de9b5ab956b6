package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.dao.IDbEventDao;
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
		return selectRows(ViewQuery.columnSet(41, "SYS.V$SYSTEM_EVENT", "EVENT_ID", filterCondList, obj, pageSize,
				pageNum, getMppHint()), null);
	}
}

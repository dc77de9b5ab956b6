package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.dao.IDblinkDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

/**
 * The database links (SYS.V$DBLINK): one row per link and site, value 0 the site.
 */
@Service
public class DblinkDao extends BaseDao implements IDblinkDao {

	/**
	 * The columns of set 40, filtered and ordered through Util; without a sort by site, then link id. Paged as the
	 * other DAOs page: page 3 of 20 rows is "select top 40, 20".
	 */
	@Override
	public List<SQLRow> getDblinks(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum) {
		return selectRows(ViewQuery.columnSet(40, "SYS.V$DBLINK", "ID", filterCondList, obj, pageSize, pageNum,
				getMppHint()), null);
	}
}

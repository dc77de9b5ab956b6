package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.dao.IDbCacheDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.ArrayList;
import java.util.List;

/**
 * The dictionary object cache of every site: its pool (SYS.V$DB_CACHE) and the objects in it (SYS.V$DB_OBJECT_CACHE,
 * column set 54). Sizes are in bytes.
 */
@Service
public class DbCacheDao extends BaseDao implements IDbCacheDao {

	/**
	 * The columns of DbCacheForm's main table, by number: the site, the pool's address and id, its total and used size,
	 * the objects in it and the objects it discarded for want of space, by its LRU list and after DDL on them.
	 */
	private static final String[] POOL_COLUMNS = { "SF_GET_EP_SEQNO(rowid)", "ADDR", "POOL_ID", "TOTAL_SIZE",
			"USED_SIZE", "N_OBJECTS", "N_SIZE_DISCARD", "N_LRU_DISCARD", "N_DDL_DISCARD" };

	/** The pool of each site, or of siteId only; the conditions are on the columns of DbCacheForm's main table. */
	@Override
	public List<SQLRow> getDbCache(List<FilterCond> filterCondList, int siteId) {
		List<Object> params = new ArrayList<Object>();
		String sql = ViewQuery.summary(POOL_COLUMNS, "SYS.V$DB_CACHE", filterCondList, siteId, getMppHint(), params);
		return selectRows(sql, params.toArray());
	}

	@Override
	public List<SQLRow> getDbObjectCaches(List<FilterCond> filterCondList, OrderByObject obj, long pageSize,
			long pageNum) {
		return selectRows(ViewQuery.columnSet(54, "SYS.V$DB_OBJECT_CACHE", "OBJ_ID", filterCondList, obj, pageSize,
				pageNum, getMppHint()), null);
	}
}

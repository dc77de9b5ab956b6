package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.dao.ICacheDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQL cache pool of every site (SYS.V$SCP_CACHE) and its items (SYS.V$CACHEITEM, column set 6), each a plan (PLN,
 * SYS.V$CACHEPLN), a statement (SQL, SYS.V$CACHESQL) or a result set (RS, SYS.V$CACHERS). A statement and a result
 * set name their plan by its item id. Sizes are in bytes, times in ms.
 */
@Service
public class CacheDao extends BaseDao implements ICacheDao {

	/**
	 * The columns of CacheForm's main table, by number: the site, the pool's name, its total, used and free size, the
	 * items in it (all, plans, result sets, statements), the hits on its plans and the items it discarded.
	 */
	private static final String[] POOL_COLUMNS = { "SF_GET_EP_SEQNO(rowid)", "NAME", "TOTAL_SIZE", "USED_SIZE",
			"FREE_SIZE", "N_ITEMS", "N_PLN", "N_RS", "N_SQL", "N_HIT", "N_DISCARD" };

	@Override
	public List<SQLRow> getCacheItem(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum) {
		return selectRows(ViewQuery.columnSet(6, "SYS.V$CACHEITEM", "ITEM_ID", filterCondList, obj, pageSize, pageNum,
				getMppHint()), null);
	}

	/**
	 * The plan of that item, as the 19 columns of ViewCachePlnDialog: item id, statement, schema, user, hash value,
	 * kind of statement, size, creation, last use, executions, hits, total and average time, rows, logical and physical
	 * reads, parameters, whether a result set of it is cached (Y/N) and whether it is valid (Y/N).
	 */
	@Override
	public List<SQLRow> getCachePln(long cacheItem, Long siteId) {
		return item("ITEM_ID, SQL_TEXT, SCH_NAME, USER_NAME, HASH_VALUE, PLN_TYPE, PLN_SIZE, CREATE_TIME, LAST_USED_TIME,"
				+ " N_EXEC, N_HIT, TOTAL_TIME, AVG_TIME, N_ROWS, LOGIC_READS, PHY_READS, N_PARAMS, RS_CACHED, VALID",
				"SYS.V$CACHEPLN", cacheItem, siteId);
	}

	/** That result set: item id, the item id of its plan, its rows and size. */
	@Override
	public List<SQLRow> getCacheRs(long cacheItem, Long siteId) {
		return item("ITEM_ID, PLAN_ID, ROW_COUNT, RS_SIZE", "SYS.V$CACHERS", cacheItem, siteId);
	}

	/** That statement: item id, text, the item id of its plan and the hits on it. */
	@Override
	public List<SQLRow> getCacheSQL(long cacheItem, Long siteId) {
		return item("ITEM_ID, SQL_TEXT, PLAN_ID, N_HIT", "SYS.V$CACHESQL", cacheItem, siteId);
	}

	/** The pool of each site, or of siteId only; the conditions are on the columns of CacheForm's main table. */
	@Override
	public List<SQLRow> getScpCache(List<FilterCond> filterCondList, int siteId) {
		List<Object> params = new ArrayList<Object>();
		String sql = ViewQuery.summary(POOL_COLUMNS, "SYS.V$SCP_CACHE", filterCondList, siteId, getMppHint(), params);
		return selectRows(sql, params.toArray());
	}

	/** The columns of the view's row of the cache item, on one site unless siteId is null. */
	private List<SQLRow> item(String columns, String view, long cacheItem, Long siteId) {
		String sql = "SELECT" + getMppHint() + " " + columns + " FROM " + view + " WHERE ITEM_ID = ?";
		if (siteId == null) {
			return selectRows(debug(sql), new Object[] { cacheItem });
		}
		return selectRows(debug(sql + " AND SF_GET_EP_SEQNO(rowid) = ?"), new Object[] { cacheItem, siteId });
	}
}

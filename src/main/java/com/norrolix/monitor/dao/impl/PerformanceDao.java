package com.norrolix.monitor.dao.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.StatisticPerformance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Performance figures of the server: the statistics (SYS.V$SYSSTAT), the memory pools (V$MEM_POOL), the threads
 * (V$THREADS), the locks they wait on (V$LATCHES), the thread and checkpoint history, the dictionary cache
 * (V$DB_CACHE, V$DB_OBJECT_CACHE), and the clearing of the history views the monitor forms show. A site id
 * restricts a reading to that site of an MPP system; null leaves it to the connected site. The dialog rows have no
 * site value: value i is dialog column i.
 */
@Service
public class PerformanceDao extends BaseDao implements IPerformanceDao {

	/** Memory pool sizes are read in bytes and handed out in KB. */
	private static final double KB = 1024;

	/** The statistic class of memory (V$SYSSTAT.CLASSID), given to the memory pool counters. */
	private static final int MEMORY_CLASS = 11;

	/**
	 * The statistic classes (V$SYSSTAT.CLASSID, the index) by the key of their name in the add-counter dialog
	 * ("dialog.addcounter.categoryname." + key).
	 */
	private static final String[] CLASS_KEYS = { null, "dict_info", "sql", "transaction", "checkpoint", "rlog", "undo",
			"io", "btree", "network", "file", "memory", "cpu", "os", "svrlog", "current_limiting", "dmdpc", null, null,
			null, "other" };

	/**
	 * Deletes the rows of the history views behind the form type: SQL history with its plan node history (0), runtime
	 * errors (2), deadlocks (3), pre-returned results (5). Any other type has no history to clear.
	 */
	@Override
	public void clearTable(int formType) {
		String[] views;
		switch (formType) {
		case 0:
			views = new String[] { "SYS.V$SQL_HISTORY", "SYS.V$SQL_NODE_HISTORY" };
			break;
		case 2:
			views = new String[] { "SYS.V$RUNTIME_ERR_HISTORY" };
			break;
		case 3:
			views = new String[] { "SYS.V$DEADLOCK_HISTORY" };
			break;
		case 5:
			views = new String[] { "SYS.V$PRE_RETURN_HISTORY" };
			break;
		default:
			throw new IllegalArgumentException("No history to clear for monitor form " + formType);
		}
		for (String view : views) {
			update(debug("DELETE FROM " + view));
		}
	}

	/**
	 * Sets each counter of a memory pool (matched by name) to the pool's used KB as value and its total KB as maximum;
	 * a counter of a pool the site no longer has keeps its values.
	 */
	@Override
	public void fillMemoryCounterValues(Long siteId, List<Counter> counters) {
		String sql = "SELECT" + siteHint(siteId) + " NAME, USED_SIZE, TOTAL_SIZE FROM SYS.V$MEM_POOL" + siteWhere(siteId, "");
		Map<String, double[]> sizes = select(debug(sql), siteParams(siteId), rs -> {
			Map<String, double[]> map = new HashMap<String, double[]>();
			while (rs.next()) {
				map.put(rs.getString(1), new double[] { rs.getLong(2) / KB, rs.getLong(3) / KB });
			}
			return map;
		});
		for (Counter counter : counters) {
			double[] size = sizes.get(counter.getName());
			if (size != null) {
				counter.setValue(size[0]);
				counter.setMaxValue(size[1]);
			}
		}
	}

	/**
	 * Sets each statistics counter (matched by id = STATID) to the statistic's present value on the site; a counter of
	 * a statistic the site does not give, or gives no value for, is set to 0: the counters are shared by the sites of
	 * the MPP statistics, so that it shows no other site's value.
	 */
	@Override
	public void fillStatisticCounterValues(Long siteId, List<Counter> counters) {
		String sql = "SELECT" + siteHint(siteId) + " STATID, STAT_VAL FROM SYS.V$SYSSTAT" + siteWhere(siteId, "");
		Map<String, Double> values = select(debug(sql), siteParams(siteId), rs -> {
			Map<String, Double> map = new HashMap<String, Double>();
			while (rs.next()) {
				double value = rs.getDouble(2);
				if (!rs.wasNull()) {
					map.put(rs.getString(1), value);
				}
			}
			return map;
		});
		for (Counter counter : counters) {
			Double value = values.get(counter.getId());
			counter.setValue(value != null ? value : 0);
		}
	}

	/**
	 * The statistics with their present values, by class and id: id = STATID, name and display name = NAME, category
	 * id = CLASSID, unit and description. A performance with a name gets the statistics of the class of that name (as
	 * the add-counter dialog names the classes), none for an unknown name; one without a name gets all. Each statistic
	 * is listed once, with the value of the first site that gives it (an MPP server gives it for each site). Kind 1 (all
	 * counters) is the only kind.
	 */
	@Override
	public List<Counter> getAllStatisticCounters(StatisticPerformance performance, int kind) {
		String sql = "SELECT STATID, CLASSID, NAME, STAT_VAL, UNIT, DESCRIPTION FROM SYS.V$SYSSTAT";
		Object[] params = null;
		if (performance.getName() != null) {
			sql += " WHERE CLASSID = ?";
			params = new Object[] { classId(performance.getName()) };
		}
		return select(debug(sql + " ORDER BY CLASSID, STATID, rowid"), params, rs -> {
			List<Counter> counters = new ArrayList<Counter>();
			Set<String> ids = new HashSet<String>();
			while (rs.next()) {
				if (!ids.add(rs.getString(1))) {
					continue;
				}
				Counter counter = new Counter(rs.getString(3), rs.getString(6), rs.getInt(2));
				counter.setId(rs.getString(1));
				counter.setDisplayName(rs.getString(3));
				counter.setUnit(rs.getString(5));
				counter.setValue(rs.getDouble(4));
				counters.add(counter);
			}
			return counters;
		});
	}

	/**
	 * The checkpoints of the thread (null: of every thread) by sequence: sequence no., checkpoint LSN, start and end
	 * time, time used (ms), pages and bytes flushed, type, reason.
	 */
	@Override
	public List<SQLRow> getCkptHistory(Long threadId, Long siteId) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT").append(siteHint(siteId)).append(" SEQ_NO, CKPT_LSN, START_TIME,"
				+ " END_TIME, TIME_USED, FLUSH_PAGES, FLUSH_BYTES, CKPT_TYPE, REASON FROM SYS.V$CKPT_HISTORY WHERE 1 = 1");
		condition(sql, params, "THRD_ID", threadId);
		condition(sql, params, "SF_GET_EP_SEQNO(rowid)", siteId);
		return selectRows(debug(sql.append(" ORDER BY SEQ_NO").toString()), params.toArray());
	}

	/** The dictionary cache pools (V$DB_CACHE): pool id, total and used size (bytes), used ratio (%), objects. */
	@Override
	public List<SQLRow> getDictCache(Long siteId) {
		return selectRows(debug("SELECT" + siteHint(siteId) + " POOL_ID, TOTAL_SIZE, USED_SIZE,"
				+ " CASE WHEN TOTAL_SIZE = 0 THEN 0 ELSE CAST(USED_SIZE AS DOUBLE PRECISION) * 100 / TOTAL_SIZE END, N_OBJECTS"
				+ " FROM SYS.V$DB_CACHE" + siteWhere(siteId, " ORDER BY POOL_ID")), siteParams(siteId));
	}

	/** The dictionary objects in the cache (V$DB_OBJECT_CACHE): id, type, name, schema id, reference count. */
	@Override
	public List<SQLRow> getDictCacheObject(Long siteId) {
		return selectRows(debug("SELECT" + siteHint(siteId) + " OBJ_ID, OBJ_TYPE, OBJ_NAME, SCH_ID, N_REFERENCE"
				+ " FROM SYS.V$DB_OBJECT_CACHE" + siteWhere(siteId, " ORDER BY SCH_ID, OBJ_NAME")),
				siteParams(siteId));
	}

	/**
	 * The locks the thread waits on: thread id, latch address, latch type, object name, lock mode, readers, writers,
	 * waiting readers, waiting writers, holder thread id, wait start time, wait time (ms), description.
	 */
	@Override
	public List<SQLRow> getLatches(long threadId, Long siteId) {
		List<Object> params = new ArrayList<Object>();
		params.add(threadId);
		StringBuilder sql = new StringBuilder("SELECT").append(siteHint(siteId)).append(" THRD_ID, LATCH_ADDR,"
				+ " LATCH_TYPE, OBJ_NAME, LOCK_MODE, N_READERS, N_WRITERS, N_WAIT_READERS, N_WAIT_WRITERS, HOLDER_ID,"
				+ " WAIT_START, WAIT_TIME, DESCRIPTION FROM SYS.V$LATCHES WHERE THRD_ID = ?");
		condition(sql, params, "SF_GET_EP_SEQNO(rowid)", siteId);
		return selectRows(debug(sql.append(" ORDER BY LATCH_ADDR").toString()), params.toArray());
	}

	/**
	 * Memory used (MB), CPU load of the server process (%, 0-100), running threads, sessions running a statement, and
	 * all sessions of the site; null when the site gives no memory or CPU reading.
	 */
	@Override
	public Double[] getMCTS(Long siteId) {
		String site = siteId != null ? " AND SF_GET_EP_SEQNO(rowid) = ?" : "";
		String sql = "SELECT" + siteHint(siteId)
				+ " (SELECT STAT_VAL FROM SYS.V$SYSSTAT WHERE NAME = 'memory used bytes'" + site + ") / 1048576,"
				+ " (SELECT STAT_VAL FROM SYS.V$SYSSTAT WHERE NAME = 'cpu use rate'" + site + "),"
				+ " (SELECT COUNT(*) FROM SYS.V$THREADS WHERE STATE = 'RUNNABLE'" + site + "),"
				+ " (SELECT COUNT(*) FROM SYS.V$SESSIONS WHERE STATE = 'ACTIVE'" + site + "),"
				+ " (SELECT COUNT(*) FROM SYS.V$SESSIONS WHERE 1 = 1" + site + ") FROM DUAL";
		Object[] params = siteId != null ? new Object[] { siteId, siteId, siteId, siteId, siteId } : null;
		return select(debug(sql), params, rs -> {
			rs.next();
			Double[] values = new Double[5];
			for (int i = 0; i < 5; i++) {
				values[i] = rs.getDouble(i + 1);
				if (rs.wasNull()) {
					return null;
				}
			}
			return values;
		});
	}

	/**
	 * The memory pools of the site as counters without values: id, name and display name = the pool name,
	 * description, unit KB, category id 11 (memory).
	 */
	@Override
	public List<Counter> getMemoryCounters(Long siteId) {
		String sql = "SELECT" + siteHint(siteId) + " NAME, DESCRIPTION FROM SYS.V$MEM_POOL"
				+ siteWhere(siteId, " ORDER BY rowid");
		return select(debug(sql), siteParams(siteId), rs -> {
			List<Counter> counters = new ArrayList<Counter>();
			while (rs.next()) {
				Counter counter = new Counter(rs.getString(1), rs.getString(2), MEMORY_CLASS);
				counter.setId(rs.getString(1));
				counter.setDisplayName(rs.getString(1));
				counter.setUnit("KB");
				counters.add(counter);
			}
			return counters;
		});
	}

	/** The threads that have ended, by end time: thread id, name, start and end time, description. */
	@Override
	public List<SQLRow> getThreadHistory(Long siteId) {
		return selectRows(debug("SELECT" + siteHint(siteId) + " ID, NAME, START_TIME, END_TIME, THRD_DESC"
				+ " FROM SYS.V$THREAD_HISTORY" + siteWhere(siteId, " ORDER BY END_TIME")), siteParams(siteId));
	}

	/**
	 * The threads, rows of column set 8 (site, id, name, start time, state such as RUNNABLE or WAITING, description,
	 * transaction and session id) on every site, filtered and ordered through Util, by site and id unless sorted;
	 * paged ("top offset, count") when both page values are positive.
	 */
	@Override
	public List<SQLRow> getThreads(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum) {
		return selectRows(ViewQuery.columnSet(8, "SYS.V$THREADS", "ID", filterCondList, obj, pageSize, pageNum,
				getMppHint()), null);
	}

	/** The statistic class of the name the add-counter dialog gives it; -1 for no class. */
	private static int classId(String name) {
		for (int id = 0; id < CLASS_KEYS.length; id++) {
			if (CLASS_KEYS[id] != null
					&& Messages.getMessage("dialog.addcounter.categoryname." + CLASS_KEYS[id]).equals(name)) {
				return id;
			}
		}
		return -1;
	}
}

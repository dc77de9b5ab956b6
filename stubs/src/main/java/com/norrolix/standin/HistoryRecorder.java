// Stand-in for the database server: the wait and thread histories it keeps (schema.sql, block HistoryRecorder),
// recorded as the stand-in's lock waits and threads end, and the rows a client inserts into its history views.
package com.norrolix.standin;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.h2.api.Trigger;
import org.h2.engine.Database;
import org.h2.engine.SessionLocal;
import org.h2.tools.SimpleResultSet;

/**
 * The histories of one database that the server keeps in memory (the last 1000 rows of each), read through
 * SF_HISTORY(view). A watcher thread looks every 100 ms at the sessions' lock waits and the JVM's threads and records
 * each wait and thread that ended. An INSERT into a history view adds its row through {@link Insert}.
 */
public final class HistoryRecorder {

	/** The columns of each history: NAME (BIGINT), NAME:V (VARCHAR) or NAME:T (TIMESTAMP). */
	private static final Map<String, String[]> COLUMNS = Map.of(
			"V$WAIT_HISTORY", new String[] { "ROWID", "THRD_ID", "TRX_ID", "START_TIME:T", "WAIT_OBJECT:V",
					"WAIT_EVENT:V", "WAIT_TIME" },
			"V$THREAD_HISTORY", new String[] { "ROWID", "ID", "NAME:V", "START_TIME:T", "END_TIME:T", "THRD_DESC:V" },
			"V$CKPT_HISTORY", new String[] { "ROWID", "SEQ_NO", "THRD_ID", "CKPT_LSN", "START_TIME:T", "END_TIME:T",
					"TIME_USED", "FLUSH_PAGES", "FLUSH_BYTES", "CKPT_TYPE:V", "REASON:V" });

	private static final Map<Database, HistoryRecorder> RECORDERS = new ConcurrentHashMap<Database, HistoryRecorder>();

	private final Database database;

	private final Map<String, Deque<Object[]>> histories = new HashMap<String, Deque<Object[]>>();

	/** The last ROWID given, of site 1. */
	private long rowid = 1L << 48;

	private HistoryRecorder(Database database) {
		this.database = database;
		for (String view : COLUMNS.keySet()) {
			histories.put(view, new ArrayDeque<Object[]>());
		}
	}

	/** SF_HISTORY_START(): records the histories of the caller's database from now on. */
	public static void start(Connection conn) {
		HistoryRecorder recorder = new HistoryRecorder(Routines.session(conn).getDatabase());
		RECORDERS.put(recorder.database, recorder);
		Thread watcher = new Thread(recorder::watch, "standin-history");
		watcher.setDaemon(true);
		watcher.start();
	}

	/** SF_HISTORY(view): the rows of that history, oldest first. */
	public static ResultSet rows(Connection conn, String view) {
		SimpleResultSet result = new SimpleResultSet();
		for (String column : COLUMNS.get(view)) {
			String[] name = column.split(":");
			String type = name.length == 1 ? "" : name[1];
			result.addColumn(name[0], type.equals("V") ? Types.VARCHAR : type.equals("T") ? Types.TIMESTAMP : Types.BIGINT,
					type.equals("V") ? 1048576 : type.equals("T") ? 26 : 19, 0);
		}
		HistoryRecorder recorder = RECORDERS.get(Routines.session(conn).getDatabase());
		if (recorder != null) {
			synchronized (recorder) {
				recorder.histories.get(view).forEach(result::addRow);
			}
		}
		return result;
	}

	/** Adds the row (the values of the view's columns, ROWID first: null for the next one) to the history. */
	private synchronized void add(String view, Object... row) {
		if (row[0] == null) {
			row[0] = ++rowid;
		}
		Deque<Object[]> history = histories.get(view);
		history.addLast(row);
		if (history.size() > 1000) {
			history.removeFirst();
		}
	}

	/**
	 * Every 100 ms until the database closes: a lock wait that ended (a session no longer blocked by the same
	 * transaction) was a wait of the session's transaction for the TID lock of the other one, from when it was first
	 * seen until now (its thread is left to the view); a thread of the JVM that ended ran from when it was first seen
	 * until now, described by what it was started to run.
	 */
	private void watch() {
		ThreadMXBean mx = ManagementFactory.getThreadMXBean();
		Map<Long, Object[]> threads = new HashMap<Long, Object[]>();
		Map<Integer, Object[]> waits = new HashMap<Integer, Object[]>();
		while (!database.isClosing()) {
			Timestamp now = new Timestamp(System.currentTimeMillis());
			Set<Long> live = new HashSet<Long>();
			for (long id : mx.getAllThreadIds()) {
				live.add(id);
				ThreadInfo info = threads.containsKey(id) ? null : mx.getThreadInfo(id, Integer.MAX_VALUE);
				if (info != null) {
					threads.put(id, new Object[] { info.getThreadName(), now, origin(info.getStackTrace()) });
				}
			}
			for (Iterator<Map.Entry<Long, Object[]>> it = threads.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Long, Object[]> thread = it.next();
				if (!live.contains(thread.getKey())) {
					Object[] seen = thread.getValue();
					add("V$THREAD_HISTORY", null, thread.getKey(), seen[0], seen[1], now, seen[2]);
					it.remove();
				}
			}
			Map<Integer, Integer> blocked = new HashMap<Integer, Integer>();
			for (SessionLocal session : database.getSessions(false)) {
				blocked.put(session.getId(), session.getBlockingSessionId());
			}
			for (Iterator<Map.Entry<Integer, Object[]>> it = waits.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Integer, Object[]> wait = it.next();
				if (!wait.getValue()[0].equals(blocked.get(wait.getKey()))) {
					Timestamp start = (Timestamp) wait.getValue()[1];
					add("V$WAIT_HISTORY", null, null, (long) wait.getKey(), start, "TID " + wait.getValue()[0], "lock wait",
							now.getTime() - start.getTime());
					it.remove();
				}
			}
			blocked.forEach((session, blocker) -> {
				if (blocker != 0) {
					waits.putIfAbsent(session, new Object[] { blocker, now });
				}
			});
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		RECORDERS.remove(database);
	}

	/** The outermost frame of the stack outside java.lang.Thread: what the thread was started to run. */
	private static String origin(StackTraceElement[] stack) {
		for (int i = stack.length - 1; i >= 0; i--) {
			if (!stack[i].getClassName().equals(Thread.class.getName())) {
				return stack[i].toString();
			}
		}
		return null;
	}

	/** INSTEAD OF INSERT trigger of a history view: the row joins that history. */
	public static final class Insert implements Trigger {

		private String view;

		@Override
		public void init(Connection conn, String schema, String trigger, String table, boolean before, int type) {
			view = table;
		}

		@Override
		public void fire(Connection conn, Object[] oldRow, Object[] newRow) {
			RECORDERS.get(Routines.session(conn).getDatabase()).add(view, newRow.clone());
		}
	}
}

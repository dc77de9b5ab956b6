// Stand-in for the database server: the routines behind its performance views (schema.sql, block PerformanceDao),
// worked out at each call from the JVM the stand-in runs in: its memory pools, its CPU load and its threads.
package com.norrolix.standin;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.h2.tools.SimpleResultSet;

/**
 * Performance routines of the server.
 */
public final class PerformanceRoutines {

	/** When each live thread was first listed; the JVM does not tell when a thread started. */
	private static final Map<Long, Timestamp> THREAD_SEEN = new ConcurrentHashMap<Long, Timestamp>();

	/** When each waiting thread was first listed waiting on its present lock, by "thread id@lock address". */
	private static final Map<String, Timestamp> WAIT_SEEN = new ConcurrentHashMap<String, Timestamp>();

	private PerformanceRoutines() {
	}

	/**
	 * SF_MEM_POOLS(): the server's memory pools, one row each: ID (from 1), NAME, USED_SIZE and TOTAL_SIZE (the
	 * memory the pool holds) in bytes, DESCRIPTION (heap or not, and the managers that collect it).
	 */
	public static ResultSet sfMemPools() {
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("ID", Types.INTEGER, 10, 0);
		result.addColumn("NAME", Types.VARCHAR, 0, 0);
		result.addColumn("USED_SIZE", Types.BIGINT, 19, 0);
		result.addColumn("TOTAL_SIZE", Types.BIGINT, 19, 0);
		result.addColumn("DESCRIPTION", Types.VARCHAR, 0, 0);
		int id = 0;
		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
			MemoryUsage usage = pool.getUsage();
			result.addRow(++id, pool.getName(), usage.getUsed(), usage.getCommitted(),
					(pool.getType() == MemoryType.HEAP ? "Heap" : "Non-heap") + " pool managed by "
							+ String.join(", ", pool.getMemoryManagerNames()));
		}
		return result;
	}

	/**
	 * SF_CPU_RATE(host): the CPU load in percent (0-100) since the previous call, of the host or of the server
	 * process; null when the system does not tell.
	 */
	public static Double sfCpuRate(boolean host) {
		com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory
				.getOperatingSystemMXBean();
		double load = host ? os.getCpuLoad() : os.getProcessCpuLoad();
		return load < 0 ? null : load * 100;
	}

	/**
	 * SF_THREADS(): the server's live threads: ID, NAME, START_TIME (when first listed), STATE (RUNNABLE, BLOCKED,
	 * WAITING, TIMED_WAITING), THRD_DESC (the frame it runs or waits in), and for a thread waiting on a lock
	 * LOCK_ADDR (the lock's identity, hex), LOCK_CLASS, LOCK_TYPE (MONITOR: synchronized or Object.wait;
	 * SYNCHRONIZER: a java.util.concurrent lock or condition), LOCK_OWNER (the holding thread, if any) and
	 * WAIT_START (when first listed waiting on it).
	 */
	public static ResultSet sfThreads() {
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("ID", Types.BIGINT, 19, 0);
		result.addColumn("NAME", Types.VARCHAR, 0, 0);
		result.addColumn("START_TIME", Types.TIMESTAMP, 0, 0);
		result.addColumn("STATE", Types.VARCHAR, 0, 0);
		result.addColumn("THRD_DESC", Types.VARCHAR, 0, 0);
		result.addColumn("LOCK_ADDR", Types.VARCHAR, 0, 0);
		result.addColumn("LOCK_CLASS", Types.VARCHAR, 0, 0);
		result.addColumn("LOCK_TYPE", Types.VARCHAR, 0, 0);
		result.addColumn("LOCK_OWNER", Types.BIGINT, 19, 0);
		result.addColumn("WAIT_START", Types.TIMESTAMP, 0, 0);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Set<Long> threads = new HashSet<Long>();
		Set<String> waits = new HashSet<String>();
		for (ThreadInfo thread : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false, 1)) {
			long id = thread.getThreadId();
			threads.add(id);
			StackTraceElement[] stack = thread.getStackTrace();
			String frame = stack.length > 0 ? stack[0].toString() : null;
			LockInfo lock = thread.getLockInfo();
			String addr = null, type = null;
			Long owner = null;
			Timestamp waitStart = null;
			if (lock != null) {
				addr = Integer.toHexString(lock.getIdentityHashCode());
				boolean monitor = thread.getThreadState() == Thread.State.BLOCKED
						|| stack.length > 0 && "java.lang.Object".equals(stack[0].getClassName());
				type = monitor ? "MONITOR" : "SYNCHRONIZER";
				owner = thread.getLockOwnerId() < 0 ? null : thread.getLockOwnerId();
				String wait = id + "@" + addr;
				waits.add(wait);
				waitStart = WAIT_SEEN.computeIfAbsent(wait, k -> now);
			}
			result.addRow(id, thread.getThreadName(), THREAD_SEEN.computeIfAbsent(id, k -> now),
					thread.getThreadState().name(), frame, addr, lock == null ? null : lock.getClassName(), type, owner,
					waitStart);
		}
		THREAD_SEEN.keySet().retainAll(threads);
		WAIT_SEEN.keySet().retainAll(waits);
		return result;
	}
}

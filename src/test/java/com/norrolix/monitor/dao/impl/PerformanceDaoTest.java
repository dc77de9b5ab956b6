package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.StatisticPerformance;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

/**
 * The dashboard readings, statistics, memory pools, threads with their latches, checkpoint history and the clearing
 * of history views, on the stand-in server (whose JVM is the test's).
 */
class PerformanceDaoTest {

	private final IPerformanceDao dao = DaoFactory.getDao(IPerformanceDao.class);

	@Test
	void dashboardReadingsComeFromTheServerAndSessionsFollowConnections() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			Double[] values = dao.getMCTS(null);
			// Index 0 is memory in MB, below the JVM's maximum plus 1024 MB; 1 is CPU percent, 2
			// running threads, 3 active sessions and 4 all sessions, never fewer than the active
			// ones.
			assertTrue(values[0] > 1 && values[0] < Runtime.getRuntime().maxMemory() / 1048576 + 1024, "memory MB");
			assertTrue(values[1] >= 0 && values[1] <= 100, "CPU %");
			assertTrue(values[2] >= 1, "running threads");
			assertTrue(values[3] >= 1 && values[3] <= values[4], "active sessions");
			Session other = db.connect("SYSDBA", "SYSDBA");
			// Index 4 counts sessions, so one more SYSDBA login raises it by exactly one.
			assertEquals(values[4] + 1, dao.getMCTS(null)[4]);
			other.close();
			// A single server has no site 2, and its readings are null rather than zeros.
			assertNull(dao.getMCTS(2L), "no readings of a site the server lacks");
		}
	}

	@Test
	void statisticCountersMoveWithTheStatementsRunAndFollowTheirClass() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			// The counter is read before the inserts, so whatever the server ran at start does not
			// affect the difference of two.
			double inserts = value(dao.getAllStatisticCounters(new StatisticPerformance(), 1), "insert statements");
			db.execute("CREATE TABLE T(A INT)", "INSERT INTO T VALUES (1)", "INSERT INTO T VALUES (2)");
			assertEquals(inserts + 2, value(dao.getAllStatisticCounters(new StatisticPerformance(), 1), "insert statements"));

			// The class is named by the localized text of
			// dialog.addcounter.categoryname.transaction, and for it the DAO gives only the three
			// transaction counters.
			StatisticPerformance transactions = new StatisticPerformance(
					Messages.getMessage("dialog.addcounter.categoryname.transaction"));
			List<Counter> before = dao.getAllStatisticCounters(transactions, 1);
			assertEquals(List.of("commit count", "rollback count", "transaction total count"),
					before.stream().map(Counter::getName).toList());
			db.execute("COMMIT", "ROLLBACK");
			List<Counter> after = dao.getAllStatisticCounters(transactions, 1);
			assertEquals(before.get(2).getValue() + 2, after.get(2).getValue());
		}
	}

	@Test
	void eachSiteOfAnMppServerGivesItsOwnStatisticsListedOnce() throws Exception {
		try (StandInDatabase db = StandInDatabase.start("--sites", "2")) {
			List<Counter> counters = dao.getAllStatisticCounters(new StatisticPerformance(), 1);
			// The ids are distinct, so each statistic is listed once even though two sites report
			// it.
			assertEquals(counters.size(), counters.stream().map(Counter::getId).distinct().count());
			// Each fill overwrites the values of the same list for one site: site 1 ran the
			// statements, site 2 ran none but holds a stored physical read row, and site 3, which
			// is absent, gives 0 instead of keeping site 2's value.
			dao.fillStatisticCounterValues(1L, counters);
			assertTrue(value(counters, "select statements") > 0);
			dao.fillStatisticCounterValues(2L, counters);
			assertEquals(0, value(counters, "select statements"), "no statement ran on site 2");
			assertEquals(10802, value(counters, "physical read count"), "site 2's stored row");
			dao.fillStatisticCounterValues(3L, counters);
			assertEquals(0, value(counters, "physical read count"), "a site without the row, not site 2's value");
		}
	}

	@Test
	void memoryPoolsGiveUsedAndTotalKilobytes() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			List<Counter> pools = dao.getMemoryCounters(null);
			// The pool list is got first and filled in place; maxima are in KB, so a sum above
			// 1024 is more than a MB.
			dao.fillMemoryCounterValues(null, pools);
			double total = 0;
			for (Counter pool : pools) {
				assertTrue(pool.getValue() <= pool.getMaxValue(), pool.getName());
				total += pool.getMaxValue();
			}
			assertTrue(total > 1024, "the pools hold more than a MB");
		}
	}

	@Test
	void aThreadWaitingForALockIsListedWaitingWithTheLatchItWaitsFor() throws Exception {
		ReentrantLock lock = new ReentrantLock();
		// The test thread holds the lock before the waiter starts, so the waiter parks inside
		// lock(), which Thread.State reports as WAITING.
		lock.lock();
		Thread waiter = new Thread(lock::lock, "performance-dao-waiter");
		waiter.setDaemon(true);
		try (StandInDatabase db = StandInDatabase.start()) {
			waiter.start();
			// Polling until WAITING makes sure the waiter is parked before the DAO reads threads
			// and latches.
			while (waiter.getState() != Thread.State.WAITING) {
				Thread.sleep(10);
			}
			List<SQLRow> threads = dao.getThreads(List.of(new FilterCond(2, 1, waiter.getName())), null, 0, 0);
			assertEquals(1, threads.size());
			Object[] thread = threads.get(0).getValues();
			assertEquals(8, thread.length);
			assertEquals(waiter.getId(), thread[1]);
			assertTrue(Messages.getMessage("editor.thread.thread.state.waiting").equalsIgnoreCase((String) thread[4]));

			// The waiter's one latch is that lock, with one writer, one waiting writer and the
			// test thread as holder, since it locked first.
			List<SQLRow> latches = dao.getLatches(waiter.getId(), null);
			assertEquals(1, latches.size());
			Object[] latch = latches.get(0).getValues();
			assertEquals("SYNCHRONIZER", latch[2]);
			assertEquals(1, latch[6], "writers");
			assertEquals(1L, latch[8], "waiting writers");
			assertEquals(Thread.currentThread().getId(), latch[9], "holder");
		} finally {
			// Unlocking lets the waiter take the lock and end, so join returns.
			lock.unlock();
			waiter.join();
		}
	}

	@Test
	void checkpointHistoryIsThatOfTheThreadAsked() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			// SEQ_NO 2 is inserted before 1, so the result 1, 2 shows thread 7's history sorted by
			// sequence, without thread 8's row.
			db.execute("INSERT INTO SYS.V$CKPT_HISTORY(SEQ_NO, THRD_ID, CKPT_LSN, TIME_USED, CKPT_TYPE) VALUES"
					+ " (2, 7, 4300, 12, 'FULL'), (1, 7, 4100, 30, 'FULL'), (3, 8, 4400, 5, 'PARTIAL')");
			List<SQLRow> rows = dao.getCkptHistory(7L, null);
			assertEquals(List.of(1L, 2L), rows.stream().map(r -> r.getValue(0)).toList());
			assertEquals(9, rows.get(0).getValues().length);
			assertEquals(3, dao.getCkptHistory(null, null).size());
		}
	}

	@Test
	void clearEmptiesOnlyTheHistoryOfTheForm() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("INSERT INTO SYS.V$DEADLOCK_HISTORY(SEQNO, TRX_ID) VALUES (1, 10), (2, 11)",
					"INSERT INTO SYS.V$RUNTIME_ERR_HISTORY(SEQNO, ERR_CODE) VALUES (1, -2007)");
			// Form 3 maps to the deadlock history: only that view is emptied while the runtime
			// error history keeps its row, and an unknown form such as 8 is refused.
			dao.clearTable(3);
			assertEquals(0, db.first("SELECT COUNT(*) FROM SYS.V$DEADLOCK_HISTORY"));
			assertEquals(1, db.first("SELECT COUNT(*) FROM SYS.V$RUNTIME_ERR_HISTORY"));
			assertThrows(IllegalArgumentException.class, () -> dao.clearTable(8));
		}
	}

	private static double value(List<Counter> counters, String name) {
		return counters.stream().filter(c -> c.getName().equals(name)).findFirst().orElseThrow().getValue();
	}
}

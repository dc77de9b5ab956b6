/*
 * Checks the transaction DAO against other client connections opened with auto-commit off, so
 * their changes stay uncommitted while the DAO looks. The tests cover the transaction list and its
 * locks, who waits for whom, and the wait history. The H2 session id of a connection is the
 * transaction id the DAO is expected to report. The blocking test runs the waiter's update on
 * another thread, polls until the DAO sees the wait, then rolls back the holder so the update can
 * finish.
 */
package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.ITransactionDao;
import com.norrolix.monitor.model.FilterCond;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/**
 * Transactions of other client sessions as the Transaction monitor and its dialogs see them.
 */
class TransactionDaoTest {

	@Test
	void uncommittedChangesShowAsTransactionWithItsLocks() throws Exception {
		try (StandInDatabase db = StandInDatabase.start(); Connection other = open(db)) {
			db.execute("CREATE TABLE T(ID INT PRIMARY KEY, V INT)");
			// Left uncommitted because open turned auto-commit off, so the insert keeps its
			// transaction and its locks.
			other.createStatement().execute("INSERT INTO T VALUES (1, 1)");
			long trx = sessionId(other);
			ITransactionDao dao = DaoFactory.getDao(ITransactionDao.class);

			// The condition on column 1 with the session id picks just this transaction. Values 1
			// and 7 of its row both carry that id.
			List<SQLRow> trxs = dao.getTrxs(List.of(new FilterCond(1, 1, String.valueOf(trx))), null, 0, 0);
			assertEquals(1, trxs.size());
			assertEquals(trx, trxs.get(0).getValue(1));
			assertEquals(trx, trxs.get(0).getValue(7));

			List<SQLRow> locks = dao.getLock(trx, null);
			// The insert holds two locks. The first is an exclusive TID lock with no object (value
			// 4 is null). The second is an IX lock on the table, whose object id in value 4 is
			// positive.
			assertEquals(2, locks.size());
			assertArrayEquals(new Object[] { trx, "TID", "X", null }, values(locks.get(0), 1, 2, 3, 4));
			assertArrayEquals(new Object[] { trx, "OBJECT", "IX" }, values(locks.get(1), 1, 2, 3));
			assertTrue((Integer) locks.get(1).getValue(4) > 0);
		}
	}

	@Test
	void blockedTransactionWaitsForTheHolder() throws Exception {
		try (StandInDatabase db = StandInDatabase.start(); Connection holder = open(db); Connection waiter = open(db)) {
			db.execute("CREATE TABLE T(ID INT PRIMARY KEY, V INT)", "INSERT INTO T VALUES (1, 1)");
			holder.createStatement().execute("UPDATE T SET V = 2 WHERE ID = 1");
			// The waiter waits up to 20 s for the row lock. That is longer than the polling below,
			// at most 100 × 50 ms = 5 s.
			waiter.createStatement().execute("SET LOCK_TIMEOUT 20000");
			long held = sessionId(holder), waiting = sessionId(waiter);
			// Runs on another thread because the update blocks until the holder ends its
			// transaction.
			CompletableFuture<Void> update = CompletableFuture.runAsync(() -> {
				try {
					waiter.createStatement().execute("UPDATE T SET V = 3 WHERE ID = 1");
				} catch (SQLException e) {
					// Wraps the checked exception; update.get() rethrows it, failing the test.
					throw new RuntimeException(e);
				}
			});
			ITransactionDao dao = DaoFactory.getDao(ITransactionDao.class);
			List<SQLRow> waits = dao.getWaitTrx(held, null);
			// Polls until the blocked update shows up, at most 100 tries.
			for (int i = 0; waits.isEmpty() && i < 100; i++) {
				Thread.sleep(50);
				waits = dao.getWaitTrx(held, null);
			}
			assertEquals(1, waits.size());
			assertArrayEquals(new Object[] { waiting, held }, values(waits.get(0), 0, 1));
			// Asking with either id gives the same pair: the waiter in value 0, the holder in
			// value 1.
			assertArrayEquals(new Object[] { waiting, held }, values(dao.getWaitTrx(waiting, null).get(0), 0, 1));
			// Rolling back frees the row so the waiter's update completes. get() then waits for it
			// and surfaces any failure.
			holder.rollback();
			update.get();
		}
	}

	@Test
	void waitHistoryOfOneTransactionLongestFirst() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			// Three waits, two of transaction 10 and one of 20. Only transaction 10's come back,
			// longest WAIT_TIME first: 900 before 40.
			db.execute("INSERT INTO SYS.V$WAIT_HISTORY(THRD_ID, TRX_ID, START_TIME, WAIT_OBJECT, WAIT_EVENT, WAIT_TIME)"
					+ " VALUES (7, 10, TIMESTAMP '2024-05-02 08:00:00', 'TID 11', 'lock wait', 40),"
					+ " (7, 10, TIMESTAMP '2024-05-02 08:00:01', 'TID 12', 'lock wait', 900),"
					+ " (8, 20, TIMESTAMP '2024-05-02 08:00:02', 'TID 10', 'lock wait', 5000)");
			List<SQLRow> waits = DaoFactory.getDao(ITransactionDao.class).getWaitHistory(10L, null, null);
			assertEquals(2, waits.size());
			assertEquals(900L, waits.get(0).getValue(3));
			assertEquals(40L, waits.get(1).getValue(3));
		}
	}

	/**
	 * Auto-commit off, so each statement of the connection stays in one open transaction.
	 */
	private static Connection open(StandInDatabase db) throws SQLException {
		Connection c = db.open();
		c.setAutoCommit(false);
		return c;
	}

	private static long sessionId(Connection c) throws SQLException {
		// SESSION_ID() is H2's id for this connection's session. The tests compare it with the ids
		// the DAO returns.
		try (ResultSet rs = c.createStatement().executeQuery("SELECT SESSION_ID()")) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Collects the values at these positions, in order, so one assertArrayEquals can check
	 * selected columns.
	 */
	private static Object[] values(SQLRow row, int... indexes) {
		Object[] values = new Object[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			values[i] = row.getValue(indexes[i]);
		}
		return values;
	}
}

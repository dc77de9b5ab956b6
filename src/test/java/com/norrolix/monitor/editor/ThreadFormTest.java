/*
 * Checks the thread monitor on a server whose listed threads include this JVM's own threads. A
 * thread parked on a lock held by the running thread shows as WAITING, with a latch naming the
 * holder, and then appears in the thread history once it ends. The thread that served a blocked
 * client shows that client's wait, commands and checkpoint. Before each dialog is read, select
 * refreshes until the thread's row appears and then selects it.
 */
package com.norrolix.monitor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.table.DataItem;

import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Thread monitor in a shell on the stand-in, whose threads are the test JVM's, and the dialogs of a selected
 * thread: the latches of a waiting one, and the waits, commands and checkpoints of the thread serving a client.
 */
class ThreadFormTest extends FormShell {

	ThreadForm form;

	@BeforeEach
	void open() throws Exception {
		form = show(parent -> new ThreadForm(parent, new com.norrolix.monitor.model.Thread("Threads")));
	}

	/** Refreshes the form until it shows the thread, and selects its row. */
	DataItem select(long thread) {
		// Refreshes with the condition that the thread's row is present, so a thread that has only
		// just started is found.
		refresh(form, () -> row(thread) != null);
		form.contentTableViewer.getTableViewer().selectElement(row(thread));
		return row(thread);
	}

	DataItem row(long thread) {
		// Long.valueOf(...).equals matches only when value 1 is a Long; an Integer holding the
		// same number would not match.
		return (DataItem) Arrays.stream(form.contentTableViewer.getTableViewer().getElements())
				.filter(item -> Long.valueOf(thread).equals(((DataItem) item).getRow().getValue(1))).findFirst().orElse(null);
	}

	@Test
	void listsTheThreadsWithTheirStateTheLatchAWaitingOneWaitsForAndItsEnd() throws Exception {
		ReentrantLock lock = new ReentrantLock();
		// The running thread takes the lock first, so the waiter's lock call parks and leaves it
		// WAITING.
		lock.lock();
		Thread waiter = new Thread(lock::lock, "thread-form-waiter");
		// A daemon thread does not keep the JVM alive if the test stops before the waiter ends.
		waiter.setDaemon(true);
		waiter.start();
		try {
			// Reads the form only once the waiter has actually parked.
			Ui.waitUntil(() -> waiter.getState() == Thread.State.WAITING);
			assertEquals("WAITING", select(waiter.getId()).getRow().getValue(4));
			assertEquals("RUNNABLE", row(Thread.currentThread().getId()).getRow().getValue(4));
			assertTrue(Ui.action(shell, "View Latches").isEnabled());
			List<SQLRow> latches = dialogRows(Ui.action(shell, "View Latches"));
			assertEquals(List.of(waiter.getId()), column(latches, 0));
			// Column 9 names the lock's holder, the thread running this test.
			assertEquals(List.of(Thread.currentThread().getId()), column(latches, 9));
		} finally {
			// Unlocking in finally lets the waiter take the lock and end; join waits for it, so
			// its end can reach the history.
			lock.unlock();
			waiter.join();
		}
		// Gives the server time to record the ended thread before the history is read.
		Thread.sleep(300);
		List<SQLRow> ended = dialogRows(Ui.action(shell, "View Thread History"));
		assertTrue(column(ended, 1).contains("thread-form-waiter"));
	}

	@Test
	void historiesOfTheThreadServingAClientHoldItsWaitCommandsAndCheckpoint() throws Exception {
		Session holder = db.connect("SYSDBA", "SYSDBA"), waiter = db.connect("SYSDBA", "SYSDBA");
		try {
			db.execute("CREATE TABLE T(ID INT PRIMARY KEY, V INT)", "INSERT INTO T VALUES (1, 1)");
			// Without auto-commit the holder's row lock is kept until the commit below.
			holder.getConnection().setAutoCommit(false);
			holder.getConnection().createStatement().execute("UPDATE T SET V = 2 WHERE ID = 1");
			// Runs on another thread because the waiter's update blocks until the holder commits;
			// CHECKPOINT follows on the same session.
			CompletableFuture<Void> blocked = CompletableFuture.runAsync(() -> {
				try (Statement st = waiter.getConnection().createStatement()) {
					st.execute("UPDATE T SET V = 3 WHERE ID = 1");
					st.execute("CHECKPOINT");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// Polls every 50 ms until V$TRXWAIT no longer yields 0, that is, until the waiter is
			// blocked.
			while (db.first("SELECT * FROM SYS.V$TRXWAIT") == 0) {
				Thread.sleep(50);
			}
			Thread.sleep(300); // the server looks for waits every 100 ms
			holder.getConnection().commit();
			// Waits for the update and the checkpoint to finish, rethrowing any failure they hit.
			blocked.get();
			Thread.sleep(300);
			// The waiter's serving thread is found through its SQL history, not through the form.
			select(servingThread(waiter));
			// The wait object is "TID " followed by the holder's session id.
			assertEquals(List.of("TID " + SessionFormTest.sessionId(holder)),
					column(dialogRows(Ui.action(shell, "View Wait History")), 1));
			assertTrue(column(dialogRows(Ui.action(shell, "View Command History")), 6)
					.containsAll(List.of("UPDATE T SET V = 3 WHERE ID = 1", "CHECKPOINT")));
			List<SQLRow> checkpoints = dialogRows(Ui.action(shell, "View Checkpoint History"));
			assertEquals(List.of("FULL"), column(checkpoints, 7));
		} finally {
			holder.close();
			waiter.close();
		}
	}

	/** The server's thread that ran the session's statements. */
	long servingThread(Session session) throws Exception {
		// The session id is joined into the query as text; the first THRD_ID returned is used.
		return db.first("SELECT THRD_ID FROM SYS.V$SQL_HISTORY WHERE SESS_ID = " + SessionFormTest.sessionId(session));
	}
}

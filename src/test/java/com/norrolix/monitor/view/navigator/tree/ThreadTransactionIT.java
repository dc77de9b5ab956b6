/*
 * Sets up a lock conflict on one StandInServer. The holder leaves an update of row 1 uncommitted,
 * and the waiter issues a conflicting update on a background future. The ordered tests check the
 * Transactions editor, then View Transaction from the Session editor, then the Threads editor.
 * stop() rolls the holder back so the waiter can finish before both clients close.
 */
package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.editor.FormShell;
import com.norrolix.monitor.editor.TransactionEditor;
import com.norrolix.monitor.launch.Navigator;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.view.navigator.tree.node.SessionNode;
import com.norrolix.monitor.view.navigator.tree.node.ThreadNode;
import com.norrolix.monitor.view.navigator.tree.node.TransactionNode;
import com.norrolix.standin.StandInServer;
import com.norrolix.tool.WorkbenchManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The Transaction and Thread monitors in the running program, while one client of the stand-in holds a row lock that
 * another one waits for: the Transactions node shows both transactions, "View Transaction" in the Session monitor
 * narrows it to the holder's, and the Threads node lists the server's threads.
 */
@TestMethodOrder(OrderAnnotation.class)
class ThreadTransactionIT {

	static StandInServer server;

	static Connection holder, waiter;

	static CompletableFuture<Void> blocked;

	@BeforeAll
	static void start() throws Exception {
		server = StandInServer.start(0);
		// The insert is committed so the row exists for both clients. The last update stays
		// uncommitted, so the holder keeps its lock on row 1 until stop() rolls back.
		holder = client("CREATE TABLE T(ID INT PRIMARY KEY, V INT)", "INSERT INTO T VALUES (1, 1)", "COMMIT",
				"UPDATE T SET V = 2 WHERE ID = 1");
		waiter = client("SET LOCK_TIMEOUT 600000");
		// Workbench.call receives the Callables as classes, so the session ids are handed over as
		// properties. Transactions and ViewTransaction read them back.
		System.setProperty("test.held", sessionId(holder));
		System.setProperty("test.waiting", sessionId(waiter));
		// This runs off the test thread because the update waits on the holder's lock. Runnable
		// cannot throw a SQLException, so it is wrapped here and surfaces from blocked.get() in
		// stop().
		blocked = CompletableFuture.runAsync(() -> {
			try (Statement st = waiter.createStatement()) {
				st.execute("UPDATE T SET V = 3 WHERE ID = 1");
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		});
		Workbench.start("threads", Workbench.connection("plain", server, "SYSDBA"));
	}

	@AfterAll
	static void stop() throws Throwable {
		// The rollback must come first: it frees row 1, which lets the waiter's update finish so
		// that blocked.get() returns before the connections close.
		holder.rollback();
		blocked.get();
		holder.close();
		waiter.close();
		Workbench.stop(server);
	}

	/** A client without auto-commit that ran the statements. */
	static Connection client(String... sql) throws SQLException {
		Connection c = Workbench.client(server);
		// Without auto-commit, the statements share one transaction that is still open when the
		// connection is returned. The caller owns that connection.
		c.setAutoCommit(false);
		try (Statement st = c.createStatement()) {
			for (String s : sql) {
				st.execute(s);
			}
		}
		return c;
	}

	static String sessionId(Connection c) throws SQLException {
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT SESSION_ID()")) {
			rs.next();
			return rs.getString(1);
		}
	}

	/** The active editor once it is of that class and the ids of its rows are as wanted (at most 20 s). */
	static BaseMonitorEditor shown(Class<?> editorClass, Predicate<Set<String>> wanted) throws Exception {
		// Polls every 200 ms for up to 20000 ms, about 100 tries. On timeout it returns the last
		// editor seen, and the caller's assertion checks it.
		long end = System.currentTimeMillis() + 20000;
		IEditorPart editor = null;
		while (System.currentTimeMillis() < end) {
			editor = Ui.sync(() -> WorkbenchManager.getActivePage().getActiveEditor());
			// isInstance is false for null, so the cast only runs on an editor of the wanted
			// class.
			if (editorClass.isInstance(editor) && wanted.test(Navigator.ids((BaseMonitorEditor) editor))) {
				break;
			}
			Thread.sleep(200);
		}
		return (BaseMonitorEditor) editor;
	}

	@Test
	@Order(1)
	void transactionsNodeShowsTheHolderAndTheWaiter() throws Exception {
		Workbench.call(Transactions.class);
	}

	public static class Transactions implements Callable<Object> {
		public Object call() throws Exception {
			Navigator.show("plain", TransactionNode.class);
			Set<String> both = Set.of(System.getProperty("test.held"), System.getProperty("test.waiting"));
			// shown() may give up, so the ids are compared again to fail with the actual set.
			assertEquals(both, Navigator.ids(shown(TransactionEditor.class, both::equals)));
			return null;
		}
	}

	@Test
	@Order(2)
	void viewTransactionOfASessionShowsOnlyItsTransaction() throws Exception {
		Workbench.call(ViewTransaction.class);
	}

	public static class ViewTransaction implements Callable<Object> {
		public Object call() throws Exception {
			BaseMonitorEditor sessions = Navigator.show("plain", SessionNode.class);
			String held = System.getProperty("test.held");
			// Selection and action run in one Ui.sync call, so the action runs right after the
			// holder's row is selected.
			Ui.sync(() -> {
				FormShell.select((BaseMonitorForm) sessions.getForm(), 1, held);
				Ui.action(sessions.getSite().getShell(), "View Transaction").run();
				return null;
			});
			// The set must be exactly the holder's id, which means the waiter's transaction must
			// no longer be listed.
			assertEquals(Set.of(held), Navigator.ids(shown(TransactionEditor.class, Set.of(held)::equals)));
			return null;
		}
	}

	@Test
	@Order(3)
	void threadsNodeListsTheServersThreads() throws Exception {
		Workbench.call(Threads.class);
	}

	public static class Threads implements Callable<Object> {
		public Object call() throws Exception {
			// No polling here: the ids are read once from the editor that Navigator.show returns.
			assertTrue(Navigator.ids(Navigator.show("plain", ThreadNode.class)).size() > 5);
			return null;
		}
	}
}

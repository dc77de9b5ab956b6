package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.editor.SessionEditor;
import com.norrolix.monitor.editor.ThreadEditor;
import com.norrolix.monitor.editor.TransactionEditor;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.view.navigator.tree.node.MonitorServerConnectionNode;
import com.norrolix.monitor.view.navigator.tree.node.SessionNode;
import com.norrolix.monitor.view.navigator.tree.node.ThreadNode;
import com.norrolix.monitor.view.navigator.tree.node.TransactionNode;
import com.norrolix.standin.StandInServer;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.model.ServerConnection;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Collectors;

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
		File home = Files.createTempDirectory("threads").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("norrolix.monitor.driverFile",
				new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		ServerConnection.save(List.of(ConnectionIT.connection("plain", server, "SYSDBA")));
		holder = client("CREATE TABLE T(ID INT PRIMARY KEY, V INT)", "INSERT INTO T VALUES (1, 1)", "COMMIT",
				"UPDATE T SET V = 2 WHERE ID = 1");
		waiter = client("SET LOCK_TIMEOUT 600000");
		System.setProperty("test.held", sessionId(holder));
		System.setProperty("test.waiting", sessionId(waiter));
		blocked = CompletableFuture.runAsync(() -> {
			try (Statement st = waiter.createStatement()) {
				st.execute("UPDATE T SET V = 3 WHERE ID = 1");
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		});
		Workbench.start(new File(home, "work"));
	}

	@AfterAll
	static void stop() throws Throwable {
		holder.rollback();
		blocked.get();
		holder.close();
		waiter.close();
		assertEquals(0, Workbench.stop());
		server.stop();
	}

	/** A client without auto-commit that ran the statements. */
	static Connection client(String... sql) throws SQLException {
		Connection c = DriverManager.getConnection("jdbc:norrolix://127.0.0.1:" + server.getPort(), "SYSDBA", "SYSDBA");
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

	/** Double-clicks the monitor node of that kind and returns its editor (of that class) once it shows rows. */
	static BaseMonitorEditor open(Class<? extends ITreeNode> kind, Class<?> editorClass) throws Exception {
		MonitorServerConnectionNode connection = ConnectionIT.node("plain");
		ITreeNode node = Ui.sync(() -> Arrays.stream(connection.getChildren()[1].getChildren()).filter(kind::isInstance)
				.findFirst().get());
		Ui.sync(() -> {
			ConnectionIT.doubleClick(node);
			return null;
		});
		return shown(editorClass, ids -> !ids.isEmpty());
	}

	/** The active editor once it is of that class and the ids of its rows are as wanted (at most 20 s). */
	static BaseMonitorEditor shown(Class<?> editorClass, Predicate<Set<String>> wanted) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		IEditorPart editor = null;
		while (System.currentTimeMillis() < end) {
			editor = Ui.sync(() -> WorkbenchManager.getActivePage().getActiveEditor());
			if (editorClass.isInstance(editor) && wanted.test(ids((BaseMonitorEditor) editor))) {
				break;
			}
			Thread.sleep(200);
		}
		return (BaseMonitorEditor) editor;
	}

	/** Value 1 (the id) of each row the editor's monitor table shows. */
	static Set<String> ids(BaseMonitorEditor editor) throws Exception {
		return Ui.sync(() -> Arrays.stream(((BaseMonitorForm) editor.getForm()).getContentTableViewer().getTableViewer()
				.getElements()).map(item -> String.valueOf(((DataItem) item).getRow().getValue(1))).collect(Collectors.toSet()));
	}

	@Test
	@Order(1)
	void transactionsNodeShowsTheHolderAndTheWaiter() throws Exception {
		Workbench.call(Transactions.class);
	}

	public static class Transactions implements Callable<Object> {
		public Object call() throws Exception {
			MonitorServerConnectionNode connection = ConnectionIT.node("plain");
			Ui.sync(() -> {
				Ui.whenDialog(shell -> ConnectionIT.login(shell, "SYSDBA"));
				ConnectionIT.doubleClick(connection);
				return null;
			});
			open(TransactionNode.class, TransactionEditor.class);
			Set<String> both = Set.of(System.getProperty("test.held"), System.getProperty("test.waiting"));
			assertEquals(both, ids(shown(TransactionEditor.class, both::equals)));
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
			BaseMonitorEditor sessions = open(SessionNode.class, SessionEditor.class);
			String held = System.getProperty("test.held");
			Ui.sync(() -> {
				BaseMonitorForm form = (BaseMonitorForm) sessions.getForm();
				form.getContentTableViewer().getTableViewer().selectElement(Arrays.stream(form.getContentTableViewer()
						.getTableViewer().getElements()).filter(item -> held.equals(String.valueOf(((DataItem) item).getRow()
								.getValue(1)))).findFirst().get());
				Ui.action(sessions.getSite().getShell(), "View Transaction").run();
				return null;
			});
			assertEquals(Set.of(held), ids(shown(TransactionEditor.class, Set.of(held)::equals)));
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
			assertTrue(ids(open(ThreadNode.class, ThreadEditor.class)).size() > 5);
			return null;
		}
	}
}

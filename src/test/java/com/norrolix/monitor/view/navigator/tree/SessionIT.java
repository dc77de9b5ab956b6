package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.editor.SessionEditor;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.view.navigator.tree.node.MonitorServerConnectionNode;
import com.norrolix.monitor.view.navigator.tree.node.SessionNode;
import com.norrolix.monitor.view.navigator.tree.node.TransactionNode;
import com.norrolix.standin.Driver;
import com.norrolix.standin.StandInServer;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.model.ServerConnection;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Session jobs in the running program: "View session" on the Transaction monitor's row of another client's
 * transaction shows only that client's session in the Session monitor, whether it was open already or not; "Close
 * session" there ends the client's session.
 */
@TestMethodOrder(OrderAnnotation.class)
class SessionIT {

	static StandInServer server;

	/** A client with an uncommitted change: a transaction of its session. */
	static Connection client;

	/** The client's session id; the steps, run inside the program, read it from the system property. */
	static final String CLIENT = "norrolix.test.client";

	@BeforeAll
	static void start() throws Exception {
		server = StandInServer.start(0);
		Properties login = new Properties();
		login.setProperty("user", "SYSDBA");
		login.setProperty("password", "SYSDBA");
		client = new Driver().connect("jdbc:norrolix://127.0.0.1:" + server.getPort(), login);
		try (Statement st = client.createStatement()) {
			st.execute("CREATE TABLE T(ID INT)");
			client.setAutoCommit(false);
			st.execute("INSERT INTO T VALUES (1)");
			ResultSet rs = st.executeQuery("VALUES SESSION_ID()");
			rs.next();
			System.setProperty(CLIENT, rs.getString(1));
		}
		File home = Files.createTempDirectory("session").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("norrolix.monitor.driverFile",
				new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		ServerConnection.save(List.of(ConnectionIT.connection("plain", server, "SYSDBA")));
		Workbench.start(new File(home, "work"));
	}

	@AfterAll
	static void stop() throws Throwable {
		assertEquals(0, Workbench.stop());
		client.close();
		server.stop();
	}

	/** Opens the monitor node of that kind (connecting first) and returns its editor once it shows rows. */
	static BaseMonitorEditor open(Class<?> kind) throws Exception {
		MonitorServerConnectionNode connection = ConnectionIT.node("plain");
		if (connection.getSession() == null) {
			Ui.sync(() -> {
				Ui.whenDialog(shell -> ConnectionIT.login(shell, "SYSDBA"));
				ConnectionIT.doubleClick(connection);
				return null;
			});
		}
		ITreeNode node = Ui.sync(() -> Arrays.stream(connection.getChildren()[1].getChildren()).filter(kind::isInstance)
				.findFirst().get());
		Ui.sync(() -> {
			ConnectionIT.doubleClick(node);
			return null;
		});
		BaseMonitorEditor editor = Ui.sync(() -> (BaseMonitorEditor) WorkbenchManager.getActivePage().getActiveEditor());
		waitFor(() -> !shown(editor).isEmpty());
		return editor;
	}

	/** Value 1 of the rows the editor's table shows (the session id in the Session monitor). */
	static Set<String> shown(BaseMonitorEditor editor) throws Exception {
		return Ui.sync(() -> Arrays.stream(((BaseMonitorForm) editor.getForm()).getContentTableViewer().getTableViewer().getElements())
				.map(e -> String.valueOf(((DataItem) e).getRow().getValue(1))).collect(Collectors.toSet()));
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
	}

	/** Selects the client's transaction (its session is value 7) and runs "View Session". */
	static SessionEditor viewClientSession(BaseMonitorEditor editor) throws Exception {
		return Ui.sync(() -> {
			WorkbenchManager.getActivePage().activate(editor);
			BaseMonitorForm transactions = (BaseMonitorForm) editor.getForm();
			for (Object row : transactions.getContentTableViewer().getTableViewer().getElements()) {
				if (System.getProperty(CLIENT).equals(String.valueOf(((DataItem) row).getRow().getValue(7)))) {
					transactions.getContentTableViewer().getTableViewer().selectElement(row);
				}
			}
			Ui.action(transactions, "View Session").run();
			return (SessionEditor) WorkbenchManager.getActivePage().getActiveEditor();
		});
	}

	@Test
	@Order(1)
	void viewSessionFiltersTheOpenSessionMonitor() throws Exception {
		Workbench.call(FilterOpenMonitor.class);
	}

	public static class FilterOpenMonitor implements Callable<Object> {
		public Object call() throws Exception {
			BaseMonitorEditor sessions = open(SessionNode.class);
			waitFor(() -> shown(sessions).size() > 1);
			assertTrue(shown(sessions).contains(System.getProperty(CLIENT)) && shown(sessions).size() > 1);
			assertEquals(sessions, viewClientSession(open(TransactionNode.class)));
			waitFor(() -> shown(sessions).size() == 1);
			assertEquals(Set.of(System.getProperty(CLIENT)), shown(sessions));
			return null;
		}
	}

	@Test
	@Order(2)
	void viewSessionOpensTheSessionMonitorFiltered() throws Exception {
		Workbench.call(OpenFiltered.class);
	}

	public static class OpenFiltered implements Callable<Object> {
		public Object call() throws Exception {
			Ui.sync(() -> WorkbenchManager.getActivePage().closeAllEditors(false));
			SessionEditor sessions = viewClientSession(open(TransactionNode.class));
			waitFor(() -> shown(sessions).size() == 1);
			assertEquals(Set.of(System.getProperty(CLIENT)), shown(sessions));
			return null;
		}
	}

	@Test
	@Order(3)
	void closeSessionEndsTheClientsSession() throws Exception {
		Workbench.call(CloseClient.class);
		assertThrows(SQLException.class, () -> client.createStatement().executeQuery("VALUES 1"));
	}

	/** In the Session monitor left by the step before, showing only the client's session: "Close Session", OK. */
	public static class CloseClient implements Callable<Object> {
		public Object call() throws Exception {
			SessionEditor sessions = Ui.sync(() -> (SessionEditor) WorkbenchManager.getActivePage().getActiveEditor());
			Ui.sync(() -> {
				BaseMonitorForm form = (BaseMonitorForm) sessions.getForm();
				form.getContentTableViewer().getTableViewer().setSelection(0);
				Ui.whenDialog(shell -> Ui.press(shell, IDialogConstants.OK_LABEL));
				Ui.action(form, "Close Session").run();
				return null;
			});
			waitFor(() -> shown(sessions).isEmpty());
			assertEquals(Set.of(), shown(sessions));
			return null;
		}
	}
}

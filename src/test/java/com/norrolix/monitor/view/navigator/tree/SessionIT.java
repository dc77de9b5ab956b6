/*
 * Opens a client transaction with an uncommitted insert and stores the client's session id in a
 * system property, where the steps running inside the program read it. Three ordered steps then
 * use "View Session" from the Transaction monitor. The first expects an already open Session
 * monitor to be filtered down to the client's session. The second closes all editors first and
 * expects a newly opened, filtered monitor. The third relies on the second leaving that filtered
 * SessionEditor active, and closes the session from it.
 */
package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.editor.FormShell;
import com.norrolix.monitor.editor.SessionEditor;
import com.norrolix.monitor.launch.Navigator;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.view.navigator.tree.node.SessionNode;
import com.norrolix.monitor.view.navigator.tree.node.TransactionNode;
import com.norrolix.standin.StandInServer;
import com.norrolix.tool.WorkbenchManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;
import java.util.concurrent.Callable;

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
		client = Workbench.client(server);
		try (Statement st = client.createStatement()) {
			st.execute("CREATE TABLE T(ID INT)");
			// Auto-commit is turned off only after CREATE TABLE, so the table is committed while
			// the INSERT stays open as the transaction the Transaction monitor shows.
			client.setAutoCommit(false);
			st.execute("INSERT INTO T VALUES (1)");
			// SESSION_ID() runs on the client's own connection, so the id is that of the session
			// holding the open transaction.
			ResultSet rs = st.executeQuery("VALUES SESSION_ID()");
			rs.next();
			System.setProperty(CLIENT, rs.getString(1));
		}
		// The workbench starts only after the transaction is open.
		Workbench.start("session", Workbench.connection("plain", server, "SYSDBA"));
	}

	@AfterAll
	static void stop() throws Throwable {
		client.close();
		Workbench.stop(server);
	}

	/**
	 * Polls every 200 ms for up to 20 s and returns without error on timeout, so a timeout
	 * surfaces as the assertion that follows.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
	}

	/** Selects the client's transaction (its session is value 7) and runs "View Session". */
	static SessionEditor viewClientSession(BaseMonitorEditor editor) throws Exception {
		return Ui.sync(() -> {
			// The Transaction editor is activated first; the result is then read as whichever
			// editor "View Session" leaves active.
			WorkbenchManager.getActivePage().activate(editor);
			BaseMonitorForm transactions = (BaseMonitorForm) editor.getForm();
			// Picks the row whose value 7 equals the client's session id.
			FormShell.select(transactions, 7, System.getProperty(CLIENT));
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
			BaseMonitorEditor sessions = Navigator.show("plain", SessionNode.class);
			// Waits for more than one session, so that the monitor is showing more than the
			// client's alone before the filter is applied.
			waitFor(() -> Navigator.ids(sessions).size() > 1);
			assertTrue(Navigator.ids(sessions).contains(System.getProperty(CLIENT)) && Navigator.ids(sessions).size() > 1);
			// Equality with the already open editor shows that "View Session" reused it rather
			// than opening a second one.
			assertEquals(sessions, viewClientSession(Navigator.show("plain", TransactionNode.class)));
			waitFor(() -> Navigator.ids(sessions).size() == 1);
			assertEquals(Set.of(System.getProperty(CLIENT)), Navigator.ids(sessions));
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
			// closeAllEditors(false) closes the editors without saving, so the next "View Session"
			// must open a new Session monitor.
			Ui.sync(() -> WorkbenchManager.getActivePage().closeAllEditors(false));
			SessionEditor sessions = viewClientSession(Navigator.show("plain", TransactionNode.class));
			waitFor(() -> Navigator.ids(sessions).size() == 1);
			assertEquals(Set.of(System.getProperty(CLIENT)), Navigator.ids(sessions));
			return null;
		}
	}

	@Test
	@Order(3)
	void closeSessionEndsTheClientsSession() throws Exception {
		Workbench.call(CloseClient.class);
		// After the session is closed, any statement on the client's connection must throw.
		assertThrows(SQLException.class, () -> client.createStatement().executeQuery("VALUES 1"));
	}

	/** In the Session monitor left by the step before, showing only the client's session: "Close Session", OK. */
	public static class CloseClient implements Callable<Object> {
		public Object call() throws Exception {
			// Reads the filtered Session monitor that the previous step left active.
			SessionEditor sessions = Ui.sync(() -> (SessionEditor) WorkbenchManager.getActivePage().getActiveEditor());
			Ui.sync(() -> {
				BaseMonitorForm form = (BaseMonitorForm) sessions.getForm();
				// Row 0 is the only row, which is the client's session.
				form.getContentTableViewer().getTableViewer().setSelection(0);
				// The dialog handler is registered before the action runs, so OK is pressed on the
				// confirmation when it opens.
				Ui.whenDialog(shell -> Ui.press(shell, IDialogConstants.OK_LABEL));
				Ui.action(form, "Close Session").run();
				return null;
			});
			// The filtered list empties once the session has ended.
			waitFor(() -> Navigator.ids(sessions).isEmpty());
			assertEquals(Set.of(), Navigator.ids(sessions));
			return null;
		}
	}
}

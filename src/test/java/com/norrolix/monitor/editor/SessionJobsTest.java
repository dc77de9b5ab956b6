/*
 * Opens the SessionForm with one extra client session and runs the toolbar jobs on that client's
 * row. longStatement starts a query on another thread, turns on auto-refresh every 1 and waits
 * until the client's row shows ACTIVE, so the jobs act while the query runs. The future returns
 * the SQLException instead of throwing it, so a test can check its SQLState. Each test that starts
 * the query makes sure it ends before the test ends.
 */
package com.norrolix.monitor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.monitor.dialog.BaseMonitorDialog;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.table.MonitorTableViewer;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Session monitor's jobs on a selected session of another client, against a stand-in server: cancel its running
 * statement, its statements (with the View dialogs' filter, copy and value view), its statistics, and the session
 * history. Closing a session is proven in the running program (SessionIT).
 */
class SessionJobsTest extends FormShell {

	Session client;

	String clientId;

	SessionForm form;

	/**
	 * The range is so large that the count does not finish during the test; the query ends only
	 * when it is cancelled.
	 */
	static final String LONG = "SELECT COUNT(*) FROM SYSTEM_RANGE(1, 100000000000) WHERE MOD(X, 7) = 3";

	@BeforeEach
	void open() throws Exception {
		client = db.connect("SYSDBA", "SYSDBA");
		clientId = SessionFormTest.sessionId(client);
		form = show(parent -> new SessionForm(parent, new com.norrolix.monitor.model.Session("Sessions")));
		// db.session plus the client make two rows.
		refresh(form, () -> rows().size() == 2);
	}

	@AfterEach
	void close() throws Exception {
		client.close();
	}

	/** The rows of the session table by session id (value 1). */
	Map<String, DataItem> rows() {
		// Keyed by value 1 as a string; two rows with the same id would make toMap throw.
		return Arrays.stream(form.contentTableViewer.getTableViewer().getElements()).map(e -> (DataItem) e)
				.collect(Collectors.toMap(e -> String.valueOf(e.getRow().getValue(1)), e -> e));
	}

	/** Starts a query in the client's session that runs until cancelled; returns once the table shows it running. */
	CompletableFuture<SQLException> longStatement() {
		// supplyAsync runs the query off the UI thread, so the form can keep refreshing; the
		// future holds null if the query ends without error.
		CompletableFuture<SQLException> running = CompletableFuture.supplyAsync(() -> {
			try (Statement st = client.getConnection().createStatement()) {
				st.executeQuery(LONG);
				return null;
			} catch (SQLException e) {
				return e;
			}
		});
		form.timeContribution.getCombo().setText("1");
		form.autoRefreshAction.setChecked(true);
		form.autoRefreshAction.run();
		// Waits both for the client's row and for value 4 of that row to read ACTIVE.
		Ui.waitUntil(() -> rows().containsKey(clientId) && "ACTIVE".equals(rows().get(clientId).getRow().getValue(4)));
		return running;
	}

	/** Selects the client's row and runs the toolbar action of that text, answering its dialog. */
	void run(String action, Consumer<Shell> answer) {
		// Value 1 is the session id column; the handler is set before the action opens its dialog.
		select(form, 1, clientId);
		Ui.whenDialog(answer);
		Ui.action(shell, action).run();
	}

	@Test
	void cancelStopsTheRunningStatementOfTheSession() throws Exception {
		CompletableFuture<SQLException> running = longStatement();
		run("Cancel Session Operation", dialog -> Ui.press(dialog, IDialogConstants.OK_LABEL));
		// Waits at most 20 seconds for the query to end and expects this SQLState on its
		// exception.
		assertEquals("57014", running.get(20, TimeUnit.SECONDS).getSQLState());
	}

	@Test
	void statementsOfTheSessionWithTheDialogsFilterCopyAndValueView() throws Exception {
		CompletableFuture<SQLException> running = longStatement();
		List<String> seen = new ArrayList<String>();
		run("View Statements", dialog -> {
			BaseMonitorDialog stmts = (BaseMonitorDialog) dialog.getData();
			Table table = stmts.tableViewer.getTable();
			// seen collects four results in order: count and SQL text, copied row, full value, and
			// row count after filtering.
			seen.add(table.getItemCount() + " " + table.getItem(0).getText(1));
			stmts.tableViewer.setSelection(0);
			table.getMenu().notifyListeners(SWT.Show, new Event());
			Arrays.stream(table.getMenu().getItems()).filter(item -> item.getText().equals("Copy")).findFirst().get()
					.notifyListeners(SWT.Selection, new Event());
			Clipboard clipboard = new Clipboard(Display.getDefault());
			seen.add((String) clipboard.getContents(TextTransfer.getInstance()));
			clipboard.dispose();
			// a double-click on the detail row of the SQL text shows the whole value
			List<Table> tables = Ui.all(dialog, Table.class);
			// The last table is the detail table of the selected statement; row 1 holds its SQL
			// text.
			tables.get(tables.size() - 1).setSelection(1);
			Ui.whenDialog(value -> {
				seen.add(Ui.all(value, Text.class).get(0).getText());
				((Window) value.getData()).close();
			});
			tables.get(tables.size() - 1).notifyListeners(SWT.DefaultSelection, new Event());
			// filter: SQL text (column 1) does not contain (condition 4) the statement's table function
			List<Combo> combos = Ui.all(dialog, Combo.class);
			combos.get(0).select(1);
			combos.get(1).select(4);
			Ui.texts(dialog).get(0).setText("SYSTEM_RANGE");
			Ui.press(dialog, "Add");
			Ui.press(dialog, "Filter");
			// The only statement contains that table function, so 0 rows shows the filter was
			// applied.
			seen.add(String.valueOf(table.getItemCount()));
			((Window) dialog.getData()).close();
		});
		// Cancels the query through the server so the future completes before the test ends.
		db.execute("CALL CANCEL_SESSION(" + clientId + ")");
		running.get(20, TimeUnit.SECONDS);
		assertEquals("1 " + LONG, seen.get(0));
		// The copied row is CSV with every value quoted: the row number, the SQL text, then the
		// statement type.
		assertTrue(seen.get(1).startsWith("\"1\",\"" + LONG + "\",\"SELECT\","), seen.get(1));
		assertEquals(LONG, seen.get(2));
		assertEquals("0", seen.get(3));
	}

	@Test
	void statisticsCountTheStatementsOfTheSession() throws Exception {
		try (Statement st = client.getConnection().createStatement()) {
			// One DDL and two INSERTs run in the client's session, and no DELETE.
			st.execute("CREATE TABLE T(ID INT)");
			st.execute("INSERT INTO T VALUES (1)");
			st.execute("INSERT INTO T VALUES (2)");
		}
		List<String> seen = new ArrayList<String>();
		run("View Session Statistics", dialog -> {
			// The dialog's second table holds name and value pairs.
			for (TableItem item : Ui.all(dialog, Table.class).get(1).getItems()) {
				seen.add(item.getText(0) + "=" + item.getText(1));
			}
			((Window) dialog.getData()).close();
		});
		assertTrue(seen.containsAll(List.of("Session ID=" + clientId, "INSERT Statements=2", "DDL Statements=1",
				"DELETE Statements=0")), seen.toString());
	}

	@Test
	void historyListsTheEndedSessionAndTheChartTheSmallestActiveCount() throws Exception {
		// Connecting and closing a session at once leaves an ended session for the history to
		// list.
		Session gone = db.connect("SYSDBA", "SYSDBA");
		String goneId = SessionFormTest.sessionId(gone);
		gone.close();
		// switchStack shows the history view; the second call returns to the chart.
		form.switchStack();
		MonitorTableViewer history = Ui.field(form, "sessionHistoryTableViewer");
		Ui.waitUntil(() -> history.getElements().length > 0);
		assertTrue(Arrays.stream(history.getElements()).map(e -> ((DataItem) e).getRow())
				.anyMatch(row -> goneId.equals(String.valueOf(row.getValue(1))) && "SYSDBA".equals(row.getValue(3))));
		assertTrue((Long) Ui.field(form, "minActivedSessionCount") >= 1, "the smallest count read, not 0");
		form.switchStack();
		// Once the client is closed, one session remains, so the count read during the next
		// refresh must be 1.
		client.close();
		refresh(form, () -> rows().size() == 1);
		assertEquals(1L, (Long) Ui.field(form, "minActivedSessionCount"), "a count read while the chart is shown");
	}
}

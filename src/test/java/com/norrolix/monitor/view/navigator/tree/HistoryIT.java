package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.editor.FormShell;
import com.norrolix.monitor.editor.SqlFileAnalyEditor;
import com.norrolix.monitor.editor.SqlForm;
import com.norrolix.monitor.launch.Navigator;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.view.navigator.tree.node.DeadLockNode;
import com.norrolix.monitor.view.navigator.tree.node.PerformanceMonitorNode;
import com.norrolix.monitor.view.navigator.tree.node.PreReturnNode;
import com.norrolix.monitor.view.navigator.tree.node.RuntimeErrNode;
import com.norrolix.monitor.view.navigator.tree.node.SqlFileAnalyNode;
import com.norrolix.monitor.view.navigator.tree.node.SqlNode;
import com.norrolix.monitor.view.navigator.tree.node.SystemInfoMonitorNode;
import com.norrolix.standin.StandInServer;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Callable;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The SQL and error histories in the running program: the SQL monitor with a client's statement and its execution
 * nodes, the SQL log analysis, the runtime errors, a deadlock and the pre-return history of the stand-in.
 */
@TestMethodOrder(OrderAnnotation.class)
class HistoryIT {

	static StandInServer server;

	@BeforeAll
	static void start() throws Exception {
		server = StandInServer.start(0);
		Workbench.start("history", Workbench.connection("plain", server, "SYSDBA"));
		client("CREATE TABLE T(ID INT PRIMARY KEY, V INT)", "INSERT INTO T VALUES (1, 0), (2, 0)");
	}

	@AfterAll
	static void stop() throws Throwable {
		Workbench.stop(server);
	}

	/** Runs the statements as another client of the server. */
	static void client(String... sql) throws SQLException {
		try (Connection c = Workbench.client(server); Statement st = c.createStatement()) {
			for (String s : sql) {
				st.execute(s);
			}
		}
	}

	/** The node of that kind under the group of that kind, the connection connected first. */
	static ITreeNode node(Class<? extends ITreeNode> group, Class<? extends ITreeNode> kind) throws Exception {
		ITreeNode monitor = Navigator.monitor("plain");
		return Navigator.child(group == PerformanceMonitorNode.class ? monitor : Navigator.child(monitor, group), kind);
	}

	/** Refreshes the editor until its form's table shows that many rows (at most 20 s); returns the table. */
	static Table rows(BaseMonitorEditor editor, int rows) throws Exception {
		Table table = Ui.sync(() -> ((BaseMonitorForm) editor.getForm()).getContentTableViewer().getTableViewer().getTable());
		long end = System.currentTimeMillis() + 20000;
		while (Ui.sync(() -> table.getItemCount()) != rows && System.currentTimeMillis() < end) {
			Ui.sync(() -> {
				editor.refresh();
				return null;
			});
			Thread.sleep(300);
		}
		assertEquals(rows, (int) Ui.sync(() -> table.getItemCount()));
		return table;
	}

	/** Selects the table's row as a click does. */
	static void select(Table table, int row) {
		table.setSelection(row);
		Event event = new Event();
		event.item = table.getItem(row);
		table.notifyListeners(SWT.Selection, event);
	}

	/** Runs the form's action (a field of the form's class) and returns the rows of the dialog it opens. */
	static int dialogRows(BaseMonitorForm form, String action) throws Exception {
		int[] rows = { -1 };
		Ui.sync(() -> {
			Ui.whenDialog(dialog -> {
				Ui.waitUntil(() -> Ui.all(dialog, Table.class).stream().mapToInt(Table::getItemCount).max().orElse(0) > 0);
				rows[0] = Ui.all(dialog, Table.class).stream().mapToInt(Table::getItemCount).max().orElse(0);
				dialog.close();
			});
			((IAction) Ui.field(form, action)).run();
			return null;
		});
		return rows[0];
	}

	/** The editor the last step opened (the program's copy of this class keeps it between steps). */
	static BaseMonitorEditor editor;

	@Test
	@Order(1)
	void sqlMonitorShowsAClientsStatementAndItsNodes() throws Exception {
		Workbench.call(OpenSqlMonitor.class);
		Thread.sleep(1000);
		client("SELECT V FROM T WHERE ID = 1 ORDER BY V");
		Workbench.call(SqlMonitor.class);
	}

	public static class OpenSqlMonitor implements Callable<Object> {
		public Object call() throws Exception {
			editor = Navigator.open(node(PerformanceMonitorNode.class, SqlNode.class));
			return null;
		}
	}

	public static class SqlMonitor implements Callable<Object> {
		public Object call() throws Exception {
			Table table = rows(editor, 1);
			SqlForm form = (SqlForm) editor.getForm();
			assertEquals("SELECT V FROM T WHERE ID = 1 ORDER BY V", form.getRowValues().get(0).getValue(4));
			String plan = Ui.sync(() -> {
				select(table, 0);
				return ((Text) Ui.find((Composite) Ui.field(form, "explainPlanTabItem"), Text.class)).getText();
			});
			assertTrue(plan.contains("/* PUBLIC.PRIMARY_KEY_"), plan);
			// the plan's nodes: NSET, PRJT, CSEK, SLCT, SORT; the current one is the statement's own
			assertEquals(5, dialogRows(form, "viewSqlNodeHistoryAction"));
			assertEquals(1, dialogRows(form, "viewCurSqlNodeAction"));
			assertTrue(Navigator.open(node(PerformanceMonitorNode.class, SqlFileAnalyNode.class)) instanceof SqlFileAnalyEditor);
			return null;
		}
	}

	@Test
	@Order(2)
	void runtimeErrorsDeadlocksAndPreReturnsOfTheServer() throws Exception {
		Workbench.call(OpenErrors.class);
		Thread.sleep(1000);
		assertThrows(SQLException.class, () -> client("SELECT * FROM NO_SUCH_TABLE"));
		try (Connection a = Workbench.client(server); Connection b = Workbench.client(server)) {
			FormShell.deadlock(a, b, "T");
		}
		Workbench.call(Errors.class);
	}

	public static class OpenErrors implements Callable<Object> {
		public Object call() throws Exception {
			editor = Navigator.open(node(SystemInfoMonitorNode.class, RuntimeErrNode.class));
			return null;
		}
	}

	public static class Errors implements Callable<Object> {
		public Object call() throws Exception {
			// the missing table and the deadlock's victim
			rows(editor, 2);
			rows(Navigator.open(node(SystemInfoMonitorNode.class, DeadLockNode.class)), 1);
			rows(Navigator.open(node(SystemInfoMonitorNode.class, PreReturnNode.class)), 2);
			return null;
		}
	}
}

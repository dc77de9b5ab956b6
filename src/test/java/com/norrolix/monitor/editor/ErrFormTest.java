package com.norrolix.monitor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.model.DeadLock;
import com.norrolix.monitor.model.PreReturn;
import com.norrolix.monitor.model.RuntimeErr;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.tool.text.SqlTextViewer;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The runtime error, deadlock and pre-return histories in a shell, filled by what other clients of the stand-in
 * run, and Clear of each history, refused and confirmed.
 */
class ErrFormTest {

	StandInDatabase db;

	Shell shell;

	@BeforeEach
	void open() throws Exception {
		db = StandInDatabase.start();
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 700);
	}

	@AfterEach
	void close() throws Exception {
		shell.dispose();
		db.close();
	}

	<T extends BaseMonitorForm> T open(T form) {
		shell.open();
		form.refresh();
		return form;
	}

	Connection client() throws SQLException {
		return DriverManager.getConnection("jdbc:norrolix://127.0.0.1:" + db.server.getPort(), "SYSDBA", "SYSDBA");
	}

	/** The rows the table shows. */
	static List<Object[]> shown(BaseMonitorForm form) {
		return Arrays.stream(form.contentTableViewer.getTableViewer().getElements())
				.map(item -> ((DataItem) item).getRow().getValues()).toList();
	}

	/** Waits until the form shows that many rows. */
	static List<Object[]> shown(BaseMonitorForm form, int rows) {
		Ui.waitUntil(() -> shown(form).size() == rows);
		return shown(form);
	}

	/** Clear, answered with the button (OK or Cancel); then the rows the form shows after its refresh. */
	static List<Object[]> clear(BaseMonitorForm form, String answer, int rows) {
		Ui.whenDialog(confirm -> Ui.press(confirm, answer));
		form.clearAction.run();
		return shown(form, rows);
	}

	@Test
	void runtimeErrorOfAClientWithItsTextThroughTheSessionHistoryAndClear() throws Exception {
		ErrForm form = open(new ErrForm(shell, new RuntimeErr("Runtime errors")));
		try (Connection client = client(); Statement st = client.createStatement()) {
			assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM NO_SUCH_TABLE"));
		}
		form.refresh();
		Object[] row = shown(form, 1).get(0);
		// 7 code, 8 type, 10 message; 12 the client's IP from the session history (the fallback query's join)
		assertEquals("42102", row[7]);
		assertEquals("Parse error", row[8]);
		assertTrue(row[10].toString().startsWith("Table \"NO_SUCH_TABLE\" not found"), row[10].toString());
		assertEquals("127.0.0.1", row[12]);
		form.contentTableViewer.getTableViewer().setSelection(0);
		Field text = ErrForm.class.getDeclaredField("textViewer");
		text.setAccessible(true);
		assertTrue(((SqlTextViewer) text.get(form)).getTextWidget().getText().contains("NO_SUCH_TABLE"));

		assertEquals(1, clear(form, "Cancel", 1).size());
		assertEquals(0, clear(form, "OK", 0).size());
	}

	@Test
	void deadlockOfTwoClientsAndClear() throws Exception {
		db.execute("CREATE TABLE D(ID INT PRIMARY KEY, V INT)", "INSERT INTO D VALUES (1, 0), (2, 0)");
		ErrForm form = open(new ErrForm(shell, new DeadLock("Deadlocks")));
		try (Connection a = client(); Connection b = client()) {
			a.setAutoCommit(false);
			b.setAutoCommit(false);
			a.createStatement().executeUpdate("UPDATE D SET V = 1 WHERE ID = 1");
			b.createStatement().executeUpdate("UPDATE D SET V = 2 WHERE ID = 2");
			CompletableFuture<String> first = CompletableFuture.supplyAsync(() -> update(a, "UPDATE D SET V = 1 WHERE ID = 2"));
			Thread.sleep(500);
			String second = update(b, "UPDATE D SET V = 2 WHERE ID = 1");
			b.rollback();
			String loser = second != null ? second : first.get();
			a.rollback();
			form.refresh();
			assertEquals(loser, shown(form, 1).get(0)[4]);
		}
		assertEquals(0, clear(form, "OK", 0).size());
	}

	/** Runs the update; the statement when H2 rolled its transaction back as a deadlock's victim, else null. */
	static String update(Connection client, String sql) {
		try {
			client.createStatement().executeUpdate(sql);
			return null;
		} catch (SQLException e) {
			assertEquals(40001, e.getErrorCode());
			return sql;
		}
	}

	@Test
	void preReturnHistoryOfTheServerAndClear() throws Exception {
		OtherForm form = open(new OtherForm(shell, new PreReturn("Pre-return")));
		assertEquals(2, shown(form, 2).size());
		assertEquals(2, clear(form, "Cancel", 2).size());
		assertEquals(0, clear(form, "OK", 0).size());
	}
}

package com.norrolix.monitor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.model.DeadLock;
import com.norrolix.monitor.model.PreReturn;
import com.norrolix.monitor.model.RuntimeErr;
import com.norrolix.tool.text.SqlTextViewer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/**
 * The runtime error, deadlock and pre-return histories in a shell, filled by what other clients of the stand-in
 * run, and Clear of each history, refused and confirmed.
 */
class ErrFormTest extends FormShell {

	Connection client() throws SQLException {
		return DriverManager.getConnection("jdbc:norrolix://127.0.0.1:" + db.server.getPort(), "SYSDBA", "SYSDBA");
	}

	/** The rows the table shows. */
	static List<Object[]> shown(BaseMonitorForm form) {
		return rows(form).stream().map(SQLRow::getValues).toList();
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
		ErrForm form = show(parent -> new ErrForm(parent, new RuntimeErr("Runtime errors")));
		form.refresh();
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
		assertTrue(((SqlTextViewer) Ui.field(form, "textViewer")).getTextWidget().getText().contains("NO_SUCH_TABLE"));

		assertEquals(1, clear(form, "Cancel", 1).size());
		assertEquals(0, clear(form, "OK", 0).size());
	}

	@Test
	void deadlockOfTwoClientsAndClear() throws Exception {
		db.execute("CREATE TABLE D(ID INT PRIMARY KEY, V INT)", "INSERT INTO D VALUES (1, 0), (2, 0)");
		ErrForm form = show(parent -> new ErrForm(parent, new DeadLock("Deadlocks")));
		form.refresh();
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
		OtherForm form = show(parent -> new OtherForm(parent, new PreReturn("Pre-return")));
		form.refresh();
		assertEquals(2, shown(form, 2).size());
		assertEquals(2, clear(form, "Cancel", 2).size());
		assertEquals(0, clear(form, "OK", 0).size());
	}
}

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
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The runtime error, deadlock and pre-return histories in a shell, filled by what other clients of the stand-in
 * run, and Clear of each history, refused and confirmed.
 */
class ErrFormTest extends FormShell {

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
		try (Connection client = db.open(); Statement st = client.createStatement()) {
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
		try (Connection a = db.open(); Connection b = db.open()) {
			String loser = deadlock(a, b, "D");
			form.refresh();
			assertEquals(loser, shown(form, 1).get(0)[4]);
		}
		assertEquals(0, clear(form, "OK", 0).size());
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

package com.norrolix.monitor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.action.StatSqlAction;
import com.norrolix.monitor.action.StatSqlNodeAction;
import com.norrolix.monitor.dialog.ViewSqlNodeHistoryDialog;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.model.Sql;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The SQL monitor in a shell: what another client runs since it opened, without the monitor's own SQL, the text and
 * H2's plan of a statement, pause and resume, and the top-N statistics.
 */
class SqlFormTest extends FormShell {

	SqlForm form;

	@BeforeEach
	void open() throws Exception {
		db.execute("CREATE TABLE T(ID INT PRIMARY KEY, V INT)");
		Thread.sleep(1000);
		form = show(parent -> new SqlForm(parent, new Sql("SQL")));
	}

	/** The SQL texts (value 4) of the rows the table shows. */
	List<Object> shown() {
		return column(form, 4);
	}

	/** Runs the client's statements and refreshes the form until it shows the last one. */
	void run(String... sql) throws Exception {
		db.execute(sql);
		refresh(form, () -> shown().contains(sql[sql.length - 1]));
	}

	@Test
	void showsAnotherClientsSqlWithItsPlanButNotTheMonitorsOwn() throws Exception {
		run("SELECT V FROM T WHERE ID = 1");
		assertEquals(List.of("SELECT V FROM T WHERE ID = 1"), shown());

		form.contentTableViewer.getTableViewer().setSelection(0);
		assertTrue(((SqlTextViewer) Ui.field(form, "textViewer")).getTextWidget().getText().contains("SELECT V FROM T WHERE ID = 1"));
		String plan = ((Text) Ui.find((Composite) Ui.field(form, "explainPlanTabItem"), Text.class)).getText();
		assertTrue(plan.contains("/* PUBLIC.PRIMARY_KEY_"), plan);

	}

	@Test
	void pauseKeepsOutWhatRunsUntilResume() throws Exception {
		run("SELECT 'BEFORE'");
		form.pauseResumeAction.run();
		assertFalse(form.refreshAction.isEnabled());
		db.execute("SELECT 'PAUSED'");
		Thread.sleep(1000);
		form.pauseResumeAction.run();
		run("SELECT 'RESUMED'");
		assertEquals(List.of("SELECT 'RESUMED'"), shown());
	}

	@Test
	void clearEmptiesTheHistory() throws Exception {
		run("SELECT 1");
		assertEquals(0, ErrFormTest.clear(form, "OK", 0).size());
	}

	@Test
	void topNByFrequencyAndTimeAfterRefusingAnEmptyN() throws Exception {
		run("SELECT 'A'", "SELECT 'B'", "SELECT 'A'");
		List<SQLRow> rows = form.getRowValues();
		List<Object> fetched = column(rows, 4);
		Ui.whenDialog(dialog -> {
			topN(dialog, 0, "");
			List<Shell> error = new ArrayList<Shell>();
			Ui.whenDialog(box -> {
				error.add(box);
				Ui.press(box, "OK");
			});
			Ui.press(dialog, "OK");
			assertEquals(1, error.size());
			topN(dialog, 0, "10");
			topN(dialog, 1, "1");
			Ui.press(dialog, "OK");
		});
		new StatSqlAction(form).run();
		assertEquals(List.of("SELECT 'A'"), shown());

		Ui.whenDialog(dialog -> {
			topN(dialog, 0, "2");
			Ui.press(dialog, "OK");
		});
		new StatSqlAction(form).run();
		assertEquals(fetched.subList(0, 2), shown());

		// an N over the number of rows shows them all by frequency: first the row of A's second run
		Ui.whenDialog(dialog -> {
			topN(dialog, 1, "10");
			Ui.press(dialog, "OK");
		});
		new StatSqlAction(form).run();
		assertSame(rows.get(fetched.lastIndexOf("SELECT 'A'")), rows(form).get(0));
	}

	@Test
	void nodeStatisticsByFrequencyWithAnNOverTheNumberOfNodesSortsThemAll() throws Exception {
		run("SELECT V FROM T WHERE ID = 1");
		form.contentTableViewer.getTableViewer().setSelection(0);
		String exec = form.getExecID();
		// the later a node, the more time it took and the fewer times it was entered
		db.execute("UPDATE SYS.V$SQL_NODE_HISTORY SET TIME_USED = SEQ_NO, N_ENTER = 1000 - SEQ_NO WHERE EXEC_ID = " + exec);
		ViewSqlNodeHistoryDialog history = new ViewSqlNodeHistoryDialog(form.getShell(), null);
		history.setExecID(Long.parseLong(exec));
		history.setBlockOnOpen(false);
		history.open();
		List<Object> entered = column(history.getSqlRowList(), 3);
		assertTrue(entered.size() > 1, entered.toString());
		Ui.whenDialog(dialog -> {
			topN(dialog, 1, "10");
			Ui.press(dialog, "OK");
		});
		new StatSqlNodeAction(history).run();
		List<Object> byFrequency = new ArrayList<Object>(entered);
		byFrequency.sort((a, b) -> Long.compare(Long.parseLong(String.valueOf(b)), Long.parseLong(String.valueOf(a))));
		assertEquals(byFrequency, column(List.of(history.tableViewer.getElements()).stream().map(SQLRow.class::cast).toList(), 3));
		history.close();
	}

	/** Chooses the statistic (0 by time, 1 by frequency) of the SQL statistics dialog and types N. */
	static void topN(Shell dialog, int statistic, String n) {
		List<Control> controls = Ui.all(dialog, Control.class);
		Button radio = controls.stream().filter(c -> c instanceof Button && (c.getStyle() & SWT.RADIO) != 0)
				.map(Button.class::cast).toList().get(statistic);
		radio.setSelection(true);
		radio.notifyListeners(SWT.Selection, new Event());
		((Text) controls.get(controls.indexOf(radio) + 1)).setText(n);
	}
}

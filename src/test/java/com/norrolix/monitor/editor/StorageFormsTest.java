/*
 * Checks the tablespace and log file forms against the server's V$DATAFILE rows. The tablespace
 * tests look at the used shares in the list, a filter on the used share, and the data files of a
 * selected tablespace with their pie and used-ratio bars. The log file test checks the redo log
 * files with their sizes. Each test opens its own form, and the pie helper queues its dialog
 * answer before running the graph action.
 */
package com.norrolix.monitor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.chart.chart.PieChart;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.action.ViewPerformanceGraphAction;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.model.LogFile;
import com.norrolix.monitor.model.TableSpace;
import com.norrolix.monitor.table.TableViewerWithFilter;

import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.junit.jupiter.api.Test;

/**
 * The storage monitors in a shell against a stand-in server: tablespaces with their data files and space pies, and
 * the redo log files.
 */
class StorageFormsTest extends FormShell {

	@Test
	void tablespacesShowTheUsedShareOfTheirDataFiles() throws Exception {
		TablespaceForm form = open(parent -> new TablespaceForm(parent, new TableSpace("Tablespaces")));
		// Column 2 holds the tablespace names in row order; MAIN is the fourth row.
		assertEquals(List.of("SYSTEM", "ROLL", "TEMP", "MAIN"), column(form, 2));
		assertEquals(List.of("79.98%", "3.137%", "2.344%", "12.537%"), column(form, 9));
		// Lowering group 0's free size and group 4's maximum changes the shares that the next
		// refresh shows.
		db.execute("UPDATE SYS.V$DATAFILE SET REAL_FREE_SIZE = 1024 WHERE GROUP_ID = 0",
				"UPDATE SYS.V$DATAFILE SET MAX_SIZE = 32 WHERE GROUP_ID = 4");
		refresh(form, () -> "50%".equals(column(form, 9).get(0)));
		// Asserted again after the refresh, so that a refresh whose condition never held still
		// fails here.
		assertEquals("50%", column(form, 9).get(0));
		// Column 10 is the share measured against the maximum; only MAIN's changes after its
		// maximum is lowered.
		assertEquals("50.146%", column(form, 10).get(3), "16.05 MB used of a 32 MB maximum");
	}

	@Test
	void usedShareFilterIsAppliedToTheRows() throws Exception {
		TablespaceForm form = open(parent -> new TablespaceForm(parent, new TableSpace("Tablespaces")));
		TableViewerWithFilter viewer = form.contentTableViewer;
		viewer.showFilterComp();
		Combo columns = (Combo) Ui.field(viewer, "columnCombo");
		// Picks the column to filter on by its position in the combo.
		columns.select(8);
		// Combo.select sends no event, so Modify is sent by hand for the viewer to react to the
		// new column.
		columns.notifyListeners(SWT.Modify, new Event());
		((Combo) Ui.field(viewer, "filterCombo")).select(2);
		((Text) Ui.field(viewer, "numberText")).setText("10");
		Ui.press(viewer, "Add");
		Ui.press(viewer, "Filter");
		// Waits up to 20 s for the filtered table to reach two rows.
		Ui.waitUntil(() -> column(form, 2).size() == 2);
		// SYSTEM (79.98%) and MAIN (12.537%) remain, while ROLL (3.137%) and TEMP (2.344%), both
		// under the 10 entered, are dropped.
		assertEquals(List.of("SYSTEM", "MAIN"), column(form, 2));
	}

	@Test
	void dataFilesOfTheSelectedTablespaceAndTheirPie() throws Exception {
		// Updated before the form opens, so its first load already sees the new maximum.
		db.execute("UPDATE SYS.V$DATAFILE SET MAX_SIZE = 32 WHERE GROUP_ID = 4");
		TablespaceForm form = open(parent -> new TablespaceForm(parent, new TableSpace("Tablespaces")));
		// Row 3 is MAIN, so the detail table lists MAIN's data files.
		form.contentTableViewer.getTableViewer().setSelection(3);
		List<SQLRow> files = details(form);
		assertEquals(1, files.size());
		assertEquals(List.of("/opt/norrolix/data/NORROLIX/MAIN.DBF", "128MB", "111.95MB", "12.537%"),
				List.of(files.get(0).getValue(1), files.get(0).getValue(2), files.get(0).getValue(3), files.get(0).getValue(5)));
		// The pie splits the file's 128 pages into 16.05 used and 111.95 unused, and 16.05 +
		// 111.95 = 128.
		assertEquals(List.of("Used 16.05 page", "Unused 111.95 page"), pie(form));
		// the used-ratio bars of the file (the other columns narrowed to show them): 12.537 % of its size, 50.146 % of
		// its maximum
		Table table = form.contentTableViewer.getDetailTableViewer().getTable();
		for (int i = 0; i < table.getColumnCount(); i++) {
			// Widens the two bar columns and shrinks the rest so the bars are wide enough to
			// sample.
			table.getColumn(i).setWidth(i == 5 || i == 6 ? 200 : 10);
		}
		// The bounds bracket each share: 12.537% lies between 0.06 and 0.3, and 50.146% lies
		// between 0.25 and 0.6.
		assertTrue(green(table, 0, 5, 0.06) && !green(table, 0, 5, 0.3));
		assertTrue(green(table, 0, 6, 0.25) && !green(table, 0, 6, 0.6));
	}

	/** Runs the form's graph action and returns the sections of the first pie of the dialog. */
	static List<Object> pie(BaseMonitorForm form) throws Exception {
		// A one-element array lets the lambda hand the keys back, since a lambda can only capture
		// effectively final locals.
		Object[][] sections = new Object[1][];
		Ui.whenDialog(dialog -> {
			try {
				Object pie = Ui.field(dialog.getData(), "pieChart");
				// getChart is reached through reflection, so setAccessible is needed before
				// invoking it.
				Method chart = PieChart.class.getDeclaredMethod("getChart");
				chart.setAccessible(true);
				PiePlot<?> plot = (PiePlot<?>) ((JFreeChart) chart.invoke(pie)).getPlot();
				// The dataset can still be empty when the dialog appears, so the UI loop runs
				// until it has items.
				Ui.waitUntil(() -> plot.getDataset().getItemCount() > 0);
				sections[0] = plot.getDataset().getKeys().toArray();
			} catch (Exception e) {
				// A Consumer cannot throw checked exceptions, so the reflection failures are
				// wrapped.
				throw new IllegalStateException(e);
			}
			// Closing the dialog lets the graph action's run return.
			dialog.close();
		});
		// The answer was queued first, so it fires from the dialog's event loop while run is still
		// in progress.
		action(form, ViewPerformanceGraphAction.class).run();
		return List.of(sections[0]);
	}

	@Test
	void redoLogFilesWithTheirSizeInMegabytes() {
		LogFileForm form = open(parent -> new LogFileForm(parent, new LogFile("Log files")));
		assertEquals(List.of("/opt/norrolix/data/NORROLIX/NORROLIX01.log", "/opt/norrolix/data/NORROLIX/NORROLIX02.log"),
				column(form, 3));
		// Sizes come back as doubles in megabytes, 256.0 for each file.
		assertEquals(List.of(256.0, 256.0), column(form, 6));
	}
}

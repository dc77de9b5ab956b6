/*
 * Opens each resource form in the test shell with FormShell's helpers and checks its table against
 * the JVM's memory pools or the test database's system views. Some tests first change a system
 * view with db.execute, so a later refresh or dialog has a known value to show. Each Ui.whenDialog
 * handler is set before the action that opens its dialog runs. Values read inside a handler are
 * copied into one-element arrays or lists, because a lambda cannot assign the test's local
 * variables.
 */
package com.norrolix.monitor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.action.ViewCachePlnAction;
import com.norrolix.monitor.action.ViewCacheRsAction;
import com.norrolix.monitor.action.ViewCacheSqlAction;
import com.norrolix.monitor.action.ViewDictCacheAction;
import com.norrolix.monitor.action.ViewDictCacheObjectAction;
import com.norrolix.monitor.action.ViewPerformanceGraphAction;
import com.norrolix.monitor.dialog.BaseMonitorDialog;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.model.BufferPerformance;
import com.norrolix.monitor.model.Cache;
import com.norrolix.monitor.model.LogBuffer;
import com.norrolix.monitor.model.MemoryPerformance;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.DataItem;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.Test;

/**
 * The resource monitors in a shell against a stand-in server: memory pools with the dictionary cache and the memory
 * graph, buffer pools, log buffer, redo log packages, the SQL cache with its dialogs and the object cache.
 */
class ResourceFormsTest extends FormShell {

	/** The first table with columns under the parent (the page list of a graph dialog has none). */
	static Table dataTable(Composite parent) {
		// With no table that has columns, the result is null.
		return Ui.all(parent, Table.class).stream().filter(table -> table.getColumnCount() > 0).findFirst().orElse(null);
	}

	@Test
	void memoryPoolsAreThoseOfTheServerWithItsDictionaryCache() throws Exception {
		MemoryForm form = open(parent -> new MemoryForm(parent, new MemoryPerformance("Memory")));
		// The pool names in value 1 must match the platform's MemoryPoolMXBeans one for one and in
		// the same order.
		assertEquals(ManagementFactory.getMemoryPoolMXBeans().stream().map(MemoryPoolMXBean::getName).toList(),
				column(form, 1));
		SQLRow pool = rows(form).get(0);
		// For the first pool, value 2 may not be larger than value 3.
		assertTrue((Long) pool.getValue(2) <= (Long) pool.getValue(3));
		form.contentTableViewer.getTableViewer().setSelection(0);
		// Half-filling every cache gives the used-ratio bar in row 0, column 3 a known length:
		// green at a quarter of the cell but not at six tenths.
		db.execute("UPDATE SYS.V$DB_CACHE SET USED_SIZE = TOTAL_SIZE / 2");
		boolean[] bar = new boolean[1];
		List<SQLRow> caches = dialogRows(action(form, ViewDictCacheAction.class), dialog -> {
			Table table = (Table) dialog.tableViewer.getTable();
			bar[0] = green(table, 0, 3, 0.25) && !green(table, 0, 3, 0.6);
		});
		assertTrue(bar[0], "the used-ratio bar half full");
		List<SQLRow> objects = dialogRows(action(form, ViewDictCacheObjectAction.class));
		assertEquals(1, caches.size());
		// Value 4 of the only cache row must equal the number of rows the object dialog lists.
		assertEquals(((Number) caches.get(0).getValue(4)).intValue(), objects.size());
	}

	@Test
	void memoryGraphChartsEveryPool() {
		MemoryForm form = open(parent -> new MemoryForm(parent, new MemoryPerformance("Memory")));
		String[][] headers = new String[1][];
		String[] first = new String[1];
		// The graph dialog is caught here, before the action below opens it; its headers and its
		// first value are copied out and the dialog is closed.
		Ui.whenDialog(dialog -> {
			Table table = dataTable(dialog);
			headers[0] = Arrays.stream(table.getColumns()).map(TableColumn::getText).toArray(String[]::new);
			first[0] = table.getItem(0).getText(1);
			dialog.close();
		});
		action(form, ViewPerformanceGraphAction.class).run();
		// One leading column plus one per pool, so 5 pools give 6 headers.
		assertEquals(rows(form).size() + 1, headers[0].length);
		// Header 1 starts with the first pool's name, so the columns follow the form's row order.
		assertTrue(headers[0][1].startsWith((String) rows(form).get(0).getValue(1)), headers[0][1]);
		assertTrue(Double.parseDouble(first[0]) > 0, first[0]);
	}

	@Test
	void bufferPoolsWithTheGraphOfTheSelectedPool() {
		BufferForm form = open(parent -> new BufferForm(parent, new BufferPerformance("Buffer")));
		// Value 2 of the five buffer rows, in the order the form lists them.
		assertEquals(List.of("NORMAL", "KEEP", "RECYCLE", "FAST", "ROLL"), column(form, 2));
		// Row 1 is the KEEP pool, so the graph must be titled after it.
		form.contentTableViewer.getTableViewer().setSelection(1);
		String[] shown = new String[3];
		Ui.whenDialog(dialog -> {
			Table table = dataTable(dialog);
			shown[0] = dialog.getText();
			shown[1] = table.getColumn(1).getText();
			shown[2] = table.getItem(0).getText(1);
			dialog.close();
		});
		action(form, ViewPerformanceGraphAction.class).run();
		assertTrue(shown[0].startsWith("KEEP-"), shown[0]);
		// Column 1's header is passed as the failure message, so a wrong value shows which series
		// was read.
		assertEquals(0.9923, Double.parseDouble(shown[2]), shown[1]);
	}

	@Test
	void logBufferAndRedoLogPackagesOfTheServer() {
		LogBufferForm buffers = open(parent -> new LogBufferForm(parent, new LogBuffer("Log buffer")));
		// Value 5 of the two log buffer rows, shown as percentage strings.
		assertEquals(List.of("0%", "1.172%"), column(buffers, 5));
		RlogPkgForm packages = open(parent -> new RlogPkgForm(parent, new MonitorObject("Packages")));
		assertEquals(4L, rows(packages).get(0).getValue(1));
		// The detail rows of the first package, by value 1.
		assertEquals(List.of(1183L, 1184L, 1185L, 1186L), column(details(packages), 1));
	}

	/** Selects the first cache item of that type in the detail table and returns its row. */
	static SQLRow selectItem(CacheForm form, String type) {
		CommonTableViewer items = form.contentTableViewer.getDetailTableViewer();
		// get() throws when no detail item has that type in value 2, which fails the test right
		// there.
		Object item = Arrays.stream(items.getElements()).filter(i -> type.equals(((DataItem) i).getRow().getValue(2)))
				.findFirst().get();
		items.selectElement(item);
		return ((DataItem) item).getRow();
	}

	@Test
	void cacheItemsFollowTheStatementsRunAndOpenTheirDialogs() throws Exception {
		CacheForm form = open(parent -> new CacheForm(parent, new Cache("Cache")));
		// Value 8 of the first cache row is kept as a baseline count before a new statement runs.
		long statements = (Long) rows(form).get(0).getValue(8);
		db.execute("SELECT COUNT(*) FROM SYS.V$TABLESPACE WHERE ID > 1");
		// Refreshes until the count rises above the baseline, since the new statement is only seen
		// after a refresh.
		refresh(form, () -> (Long) rows(form).get(0).getValue(8) > statements);
		assertTrue((Long) rows(form).get(0).getValue(8) > statements);

		SQLRow sql = selectItem(form, "SQL");
		// The SQL dialog's first row must carry, in value 0, what the selected item holds in value
		// 1.
		assertEquals(sql.getValue(1), dialogRows(action(form, ViewCacheSqlAction.class)).get(0).getValue(0));
		SQLRow pln = selectItem(form, "PLN");
		assertEquals(pln.getValue(1), dialogRows(action(form, ViewCachePlnAction.class)).get(0).getValue(0));
		selectItem(form, "RS");
		Object[] plan = new Object[3];
		// Two nested dialogs: the RS dialog, then the plan dialog opened from the RS table's
		// context menu. The inner handler is set before the menu item is selected.
		Ui.whenDialog(dialog -> {
			BaseMonitorDialog rsDialog = (BaseMonitorDialog) dialog.getData();
			plan[0] = ((SQLRow) rsDialog.tableViewer.getElement(0)).getValue(1);
			rsDialog.tableViewer.setSelection(0);
			Ui.whenDialog(plnDialog -> {
				SQLRow row = (SQLRow) ((BaseMonitorDialog) plnDialog.getData()).tableViewer.getElement(0);
				plan[1] = row.getValue(0);
				plan[2] = row.getValue(1);
				plnDialog.close();
			});
			Menu menu = rsDialog.tableViewer.getTable().getMenu();
			// SWT.Show is sent as a real popup would send it, so any show listener can prepare the
			// items before they are searched.
			menu.notifyListeners(SWT.Show, new Event());
			Arrays.stream(menu.getItems()).filter(item -> item.getText().startsWith("View Cached Plan")).findFirst().get()
					.notifyListeners(SWT.Selection, new Event());
			dialog.close();
		});
		action(form, ViewCacheRsAction.class).run();
		// The plan dialog must open on the plan the RS row points to in value 1.
		assertEquals(plan[0], plan[1]);
		assertTrue(String.valueOf(plan[2]).contains("FROM SYS.V$DM_INI"), String.valueOf(plan[2]));
	}

	@Test
	void objectCacheListsTheObjectsOfItsPool() {
		DbCacheForm form = open(parent -> new DbCacheForm(parent, new MonitorObject("Object cache")));
		assertEquals(1, rows(form).size());
		// Waits until the detail table has rows before counting them.
		Ui.waitUntil(() -> details(form).size() > 0);
		// Value 5 of the single pool row must equal the number of objects listed.
		assertEquals(((Number) rows(form).get(0).getValue(5)).intValue(), details(form).size());
	}
}

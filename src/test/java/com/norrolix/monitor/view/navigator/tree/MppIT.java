package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Table;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.mpp.MPPDataDistributeEditor;
import com.norrolix.monitor.editor.mpp.MPPDataDistributeForm;
import com.norrolix.monitor.editor.mpp.MPPMonitorEditor;
import com.norrolix.monitor.editor.mpp.MPPStatisticsEditor;
import com.norrolix.monitor.editor.mpp.MPPStatisticsForm;
import com.norrolix.monitor.launch.Navigator;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MPPSiteInfo;
import com.norrolix.monitor.view.navigator.tree.node.DataDistributeNode;
import com.norrolix.monitor.view.navigator.tree.node.MPPMonitorNode;
import com.norrolix.monitor.view.navigator.tree.node.PerformanceAnalyseNode;
import com.norrolix.standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The MPP jobs in the running program against a stand-in with three sites and a table of 30 rows spread over them:
 * the topology and the mails between the sites (9.1), the rows of the table per site (9.2) and the statistics per
 * site with a site filter (2.2, 9.3).
 */
@TestMethodOrder(OrderAnnotation.class)
class MppIT {

	static StandInServer mpp;

	@BeforeAll
	static void start() throws Exception {
		// SYSTEM_RANGE(1, 30) yields IDs 1 to 30, so the per-site counts checked in Distribution
		// must add up to exactly 30.
		File orders = Files.createTempFile("orders", ".sql").toFile();
		Files.writeString(orders.toPath(), "CREATE TABLE PUBLIC.ORDERS(ID INT PRIMARY KEY);"
				+ " INSERT INTO PUBLIC.ORDERS SELECT X FROM SYSTEM_RANGE(1, 30);");
		// The three sites and the rows file set what the later steps count: Distribution expects
		// each site to hold some but not all of the rows, and Statistics expects one pair of
		// sample rows per site.
		mpp = StandInServer.start(0, "--sites", "3", "--rows", orders.getPath());
		// the steps run in the program's class loader, which doesn't see the stand-in
		System.setProperty("mpp.port", String.valueOf(mpp.getPort()));
		// The connection is registered under the name "mpp", which open() passes to
		// Navigator.connect.
		Workbench.start("mpp", Workbench.connection("mpp", mpp, "SYSDBA"));
	}

	@AfterAll
	static void stop() throws Throwable {
		Workbench.stop(mpp);
	}

	/** Double-clicks the connection's child of that kind (connecting first) and returns the editor it opens. */
	static BaseMonitorEditor open(Class<? extends ITreeNode> kind) throws Exception {
		// Callers cast the returned editor to the type they expect, so a node that opens another
		// kind of editor fails with a ClassCastException.
		return Navigator.open(Navigator.child(Navigator.connect("mpp"), kind));
	}

	/** The value shown in the row of the site for the column of the other site. */
	static long mails(CommonTableViewer table, String from, String to) {
		// findFirst().get() throws NoSuchElementException when no row has that site name, and a
		// null from getMailMap().get(to) throws NullPointerException when it is unboxed to long.
		return Arrays.stream(table.getElements()).map(info -> (MPPSiteInfo) info)
				.filter(info -> info.getSiteName().equals(from)).findFirst().get().getMailMap().get(to);
	}

	@Test
	@Order(1)
	void topologyShowsTheSitesAndTheMailsBetweenThem() throws Exception {
		Workbench.call(Topology.class);
	}

	public static class Topology implements Callable<Object> {
		public Object call() throws Exception {
			MPPMonitorEditor editor = (MPPMonitorEditor) open(MPPMonitorNode.class);
			Ui.sync(() -> {
				// Only the type of the topology canvas is checked; the hover test below runs on
				// the site diagram canvas.
				assertTrue(Ui.field(editor, "mppTopoCanvas") instanceof Canvas);
				// the first site sits at the top of the site diagram: (margin 30 + radius 200, 30)
				Canvas diagram = (Canvas) Ui.field(editor, "mppCanvas");
				Event hover = new Event();
				// (240, 40) lies 10 px right of and 10 px below the first site's position at (230,
				// 30), so the hover lands on SITE1.
				hover.x = 240;
				hover.y = 40;
				diagram.notifyListeners(SWT.MouseHover, hover);
				assertEquals("Site: SITE1\r\nHost: 127.0.0.1\r\nMAL port: " + (Integer.getInteger("mpp.port") + 1) + "\r\nStatus: Active",
						diagram.getToolTipText());
				TabFolder tabs = (TabFolder) Ui.find(Navigator.content(editor), TabFolder.class);
				// Tab index 1 holds the mail tables, and the Selection event is sent by hand
				// because setSelection on an SWT TabFolder fires no listeners.
				tabs.setSelection(1);
				tabs.notifyListeners(SWT.Selection, new Event());
				CommonTableViewer frequency = (CommonTableViewer) Ui.field(editor, "mppFreqMailTv");
				CommonTableViewer count = (CommonTableViewer) Ui.field(editor, "mppCountMailTv");
				// Waits for three rows, one per site, with nonzero mail from SITE1 to SITE2, since
				// the tables may not be filled at once after the tab switch.
				Ui.waitUntil(() -> frequency.getElementCount() == 3 && mails(frequency, "SITE1", "SITE2") > 0);
				// every statement runs on site 1, which mails each other site; sites 2 and 3 don't mail each other
				assertTrue(mails(frequency, "SITE1", "SITE2") > 0);
				// In the count table, the number of mails from SITE1 to SITE3 must exceed the
				// value for the same pair in the frequency table.
				assertTrue(mails(count, "SITE1", "SITE3") > mails(frequency, "SITE1", "SITE3"));
				assertEquals(0, mails(count, "SITE2", "SITE3"));
				return null;
			});
			return null;
		}
	}

	@Test
	@Order(2)
	void distributionCountsTheRowsOfATableOnEachSite() throws Exception {
		Workbench.call(Distribution.class);
	}

	public static class Distribution implements Callable<Object> {
		public Object call() throws Exception {
			MPPDataDistributeEditor editor = (MPPDataDistributeEditor) open(DataDistributeNode.class);
			Ui.sync(() -> {
				MPPDataDistributeForm form = (MPPDataDistributeForm) editor.getForm();
				// The Selection event makes the form react to the choice of PUBLIC; getSiteTv
				// below is then read for that schema's tables.
				Combo schemas = (Combo) Ui.field(form, "schemaCombo");
				schemas.select(schemas.indexOf("PUBLIC"));
				schemas.notifyListeners(SWT.Selection, new Event());
				CommonTableViewer tables = form.getSiteTv();
				for (Object table : tables.getElements()) {
					// Checks ORDERS and unchecks every other table, so that ORDERS is the only
					// table Apply counts.
					tables.setChecked(table, ((Table) table).getName().equals("ORDERS"));
				}
				Ui.action(form, "Apply").run();
				Ui.action(form, "Show Pie Chart").run();
				Ui.action(form, "Show Data").run();
				Object[] rows = ((CommonTableViewer) Ui.field(form, "tableViewer")).getElements();
				// Row 0 names the table in column 0, and row 1 holds the counts for SITE1 to SITE3
				// in columns 1 to 3.
				assertEquals(2, rows.length);
				assertEquals("ORDERS", ((SQLRow) rows[0]).getValue(0));
				long total = 0;
				for (int site = 1; site <= 3; site++) {
					long count = ((Number) ((SQLRow) rows[1]).getValue(site)).longValue();
					// Each count lies between 1 and 29, so that no single site holds all the rows
					// and none is empty.
					assertTrue(count > 0 && count < 30);
					total += count;
				}
				assertEquals(30, total);
				File txt = Files.createTempFile("distribution", ".txt").toFile();
				form.saveToTXT(txt.getPath());
				// The TXT export writes a header of quoted names separated by commas.
				assertTrue(Files.readAllLines(txt.toPath()).contains("\"Table\",\"SITE1\",\"SITE2\",\"SITE3\""));
				return null;
			});
			return null;
		}
	}

	@Test
	@Order(3)
	void statisticsChartEachChosenSite() throws Exception {
		Workbench.call(Statistics.class);
	}

	public static class Statistics implements Callable<Object> {
		public Object call() throws Exception {
			MPPStatisticsEditor editor = (MPPStatisticsEditor) open(PerformanceAnalyseNode.class);
			Ui.sync(() -> {
				MPPStatisticsForm form = (MPPStatisticsForm) editor.getForm();
				CommonTableViewer samples = (CommonTableViewer) Ui.field(form, "tableViewer");
				// one sample: a row with the site's name and a row with its values, per site
				assertEquals(6, samples.getElementCount());
				CommonTableViewer sites = form.getSiteTv();
				for (Object site : sites.getElements()) {
					// Checks every site except SITE2.
					sites.setChecked(site, !((MPPSite) site).getName().equals("SITE2"));
				}
				Ui.action(form, "Apply").run();
				Object[] rows = samples.getElements();
				// 2 chosen sites give 4 rows; rows 0 and 2 are the name rows, and they are
				// compared sorted, so the order of the sites does not matter.
				assertEquals(4, rows.length, "the table starts again with the chosen sites");
				assertEquals(List.of("SITE1", "SITE3"), List.of(((SQLRow) rows[0]).getValue(0), ((SQLRow) rows[2]).getValue(0))
						.stream().sorted().toList());
				return null;
			});
			return null;
		}
	}
}

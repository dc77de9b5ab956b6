package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.launch.Navigator;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.model.DataFile;
import com.norrolix.monitor.model.IndexRecommend;
import com.norrolix.monitor.view.navigator.tree.node.DatabaseLogicalMaintainNode;
import com.norrolix.monitor.view.navigator.tree.node.DatabasePhysicalMaintainNode;
import com.norrolix.monitor.view.navigator.tree.node.IndexRestructureNode;
import com.norrolix.monitor.view.navigator.tree.node.IndexTuneWizardNode;
import com.norrolix.monitor.view.navigator.tree.node.MemoryConfigWizardNode;
import com.norrolix.monitor.view.navigator.tree.node.PerformanceAnalyAndTuneNode;
import com.norrolix.monitor.view.navigator.tree.node.PerformanceTuneNode;
import com.norrolix.monitor.view.navigator.tree.node.ThreadConfigWizardNode;
import com.norrolix.standin.StandInServer;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.jfree.data.xy.XYSeries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The tuning wizards in the running program, each opened from its node under the tuning group of a connected
 * stand-in server: memory and thread parameters, data file size, database advice, the analysis report saved as XML,
 * index advice for a script and an index rebuild, with the inputs they refuse.
 */
@TestMethodOrder(OrderAnnotation.class)
class TuningWizardsIT {

	static StandInServer server;

	@BeforeAll
	static void start() throws Exception {
		server = StandInServer.start(0);
		// Most rows deleted: the index keeps its sparse pages until it is rebuilt.
		sql("CREATE TABLE T(ID INT, A INT, B INT)", "CREATE INDEX T_A ON T(A)",
				"INSERT INTO T SELECT X, MOD(X, 7), X FROM SYSTEM_RANGE(1, 2000)", "DELETE FROM T WHERE MOD(ID, 10) > 0");
		Workbench.start("tuning", Workbench.connection("plain", server, "SYSDBA"));
		Workbench.call(Connect.class);
	}

	@AfterAll
	static void stop() throws Throwable {
		Workbench.stop(server);
	}

	/** Runs the statements on the server; the value of the last one's first column when it is a query. */
	static String sql(String... statements) throws Exception {
		try (Connection c = Workbench.client(server); Statement st = c.createStatement()) {
			String value = null;
			for (String s : statements) {
				if (st.execute(s)) {
					try (ResultSet rs = st.getResultSet()) {
						value = rs.next() ? rs.getString(1) : null;
					}
				}
			}
			return value;
		}
	}

	public static class Connect implements Callable<Object> {
		public Object call() throws Exception {
			Navigator.connect("plain");
			return null;
		}
	}

	/**
	 * Double-clicks the wizard's node under the tuning group and hands the wizard to the answer, with a list for what it
	 * notes; returns that list. A failure of the answer closes the wizard and is thrown here.
	 */
	static List<String> open(Class<? extends ITreeNode> kind, BiConsumer<Shell, List<String>> answer) throws Exception {
		List<String> shown = new ArrayList<String>();
		Throwable[] failure = new Throwable[1];
		ITreeNode node = Navigator.child(Navigator.child(Navigator.node("plain"), PerformanceTuneNode.class), kind);
		Ui.sync(() -> {
			Ui.whenDialog(shell -> {
				try {
					answer.accept(shell, shown);
				} catch (Throwable t) {
					failure[0] = t;
					shell.close();
				}
			});
			Navigator.doubleClick(node);
			return null;
		});
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
		return shown;
	}

	/** The field of the object, of the dialog for a dialog's shell (declared by its class or a superclass). */
	static <T> T field(Object owner, String name) {
		return Ui.field(owner instanceof Shell ? ((Shell) owner).getData() : owner, name);
	}

	/** Notes the message of the message box, then presses its OK. */
	static void noteMessage(Shell message, List<String> shown) {
		shown.add(labelText(message));
		Ui.press(message, IDialogConstants.OK_LABEL);
	}

	/** The first text of a label under the parent. */
	static String labelText(Composite parent) {
		for (Control child : parent.getChildren()) {
			String text = child instanceof Label ? ((Label) child).getText()
					: child instanceof Composite ? labelText((Composite) child) : "";
			if (!text.isEmpty()) {
				return text;
			}
		}
		return "";
	}

	/** The rows of the dialog's table of that field, each its values joined by "|". */
	static List<String> rows(Shell shell, String viewer) {
		return Arrays.stream(((CommonTableViewer) field(shell, viewer)).getElements())
				.map(row -> Arrays.stream(((SQLRow) row).getValues()).map(String::valueOf).collect(Collectors.joining("|")))
				.toList();
	}

	static void next(Shell shell) {
		Ui.press(shell, Messages.getMessage("button.label.next.step"));
	}

	static void finish(Shell shell) {
		Ui.press(shell, Messages.getMessage("button.label.finish"));
	}

	/** Presses the row's button of the table's button column. */
	static void pressRowButton(Shell shell, String viewer, int row) {
		Table table = ((CommonTableViewer) field(shell, viewer)).getTable();
		Arrays.stream(table.getChildren()).filter(c -> c instanceof Button).toList().get(row)
				.notifyListeners(SWT.Selection, new Event());
	}

	/** Once the parameter dialog opens: enters the value and presses OK; with errors, notes the error's title. */
	static void modifyPara(String value, List<String> errors) {
		Ui.whenDialog(dialog -> {
			Ui.texts(dialog).get(0).setText(value);
			if (errors != null) {
				Ui.whenDialog(error -> {
					errors.add(error.getText());
					Ui.press(error, IDialogConstants.OK_LABEL);
				});
			}
			Ui.press(dialog, IDialogConstants.OK_LABEL);
			if (errors != null) {
				// A failed update keeps the dialog open: the user cancels it.
				errors.add(dialog.isDisposed() ? "closed" : "open");
				if (!dialog.isDisposed()) {
					Ui.press(dialog, IDialogConstants.CANCEL_LABEL);
				}
			}
		});
	}

	@Test
	@Order(1)
	void memoryWizardSetsThePoolSizeAndRefusesANonInteger() throws Exception {
		List<String> shown = Workbench.call(MemoryWizard.class);
		assertEquals(7, shown.size(), String.valueOf(shown));
		assertTrue(shown.get(1).startsWith("KEEP|8|0.99"), shown.get(1));
		assertEquals(List.of("Error", "open"), shown.subList(5, 7));
		assertEquals("16", sql("SELECT FILE_VALUE FROM SYS.V$DM_INI WHERE PARA_NAME = 'KEEP'"));
	}

	/** Returns the buffer pools shown, then the title of each error and whether the value's dialog stayed open. */
	public static class MemoryWizard implements Callable<List<String>> {
		public List<String> call() throws Exception {
			return open(MemoryConfigWizardNode.class, (shell, shown) -> {
				assertTrue(Long.parseLong(rows(shell, "sysInfoTableViewer").get(0).split("\\|")[1]) > 0);
				next(shell);
				shown.addAll(rows(shell, "bufferTableViewer"));
				for (String value : new String[] { "1e3", "16" }) {
					// KEEP's hit ratio is above 0.9: confirm first.
					Ui.whenDialog(confirm -> {
						modifyPara(value, value.equals("16") ? null : shown);
						Ui.press(confirm, IDialogConstants.OK_LABEL);
					});
					pressRowButton(shell, "bufferTableViewer", 1);
				}
				finish(shell);
			});
		}
	}

	@Test
	@Order(2)
	void threadWizardRecommendsAndSetsWorkerThreads() throws Exception {
		List<String> shown = Workbench.call(ThreadWizard.class);
		assertEquals(List.of("WORKER_THREADS|16|" + Runtime.getRuntime().availableProcessors(),
				"WORK_THRD_STACK_SIZE|8192|8192"), shown);
		assertEquals("8", sql("SELECT FILE_VALUE FROM SYS.V$DM_INI WHERE PARA_NAME = 'WORKER_THREADS'"));
	}

	public static class ThreadWizard implements Callable<List<String>> {
		public List<String> call() throws Exception {
			return open(ThreadConfigWizardNode.class, (shell, shown) -> {
				next(shell);
				shown.addAll(rows(shell, "threadTableViewer"));
				modifyPara("8", null);
				pressRowButton(shell, "threadTableViewer", 0);
				finish(shell);
			});
		}
	}

	@Test
	@Order(3)
	void physicalMaintenanceResizesADataFileNotBelowFourPages() throws Exception {
		List<String> shown = Workbench.call(PhysicalMaintenance.class);
		assertEquals("Name|NORROLIX", shown.get(0));
		assertEquals(List.of("Data files need maintenance|Yes", "/opt/norrolix/data/NORROLIX/SYSTEM.DBF|79.88%"),
				shown.subList(1, 3));
		assertEquals(Messages.getMessage("dialog.databasephysicalmaintain.maintain.filesize.invalid"), shown.get(3));
		assertEquals("8192", sql("SELECT TOTAL_SIZE FROM SYS.V$DATAFILE WHERE PATH LIKE '%SYSTEM.DBF'"));
	}

	/** Returns the first database row, the analysis rows, then the message of the refused size. */
	public static class PhysicalMaintenance implements Callable<List<String>> {
		public List<String> call() throws Exception {
			return open(DatabasePhysicalMaintainNode.class, (shell, shown) -> {
				shown.add(rows(shell, "databaseTableViewer").get(0));
				next(shell);
				shown.addAll(rows(shell, "databaseAnalyseTableViewer"));
				next(shell);
				CommonTableViewer files = field(shell, "dataFileTableViewer");
				DataFile system = (DataFile) files.getElement(0);
				// 64 MB is taken, then 20 MB, under four pages of 8 KB (32), is refused: Finish writes 64 MB.
				Ui.whenDialog(error -> noteMessage(error, shown));
				editCell(files, system, "64");
				editCell(files, system, "20");
				finish(shell);
			});
		}

		/** Edits the size cell of the row as the user does: the cell's text editor, then Enter. */
		static void editCell(CommonTableViewer viewer, Object element, String value) {
			((ColumnViewer) Ui.field(viewer, "proxy")).editElement(element, 2);
			Text text = (Text) Ui.find(viewer.getTable(), Text.class);
			text.setText(value);
			text.notifyListeners(SWT.DefaultSelection, new Event());
		}
	}

	@Test
	@Order(4)
	void logicalMaintenanceShowsTheDatabaseLayout() throws Exception {
		assertEquals(List.of("Database|NORROLIX", "Page Size|8192", "Extent Size|16"),
				Workbench.call(LogicalMaintenance.class));
	}

	public static class LogicalMaintenance implements Callable<List<String>> {
		public List<String> call() throws Exception {
			return open(DatabaseLogicalMaintainNode.class, (shell, shown) -> {
				next(shell);
				shown.addAll(rows(shell, "databaseAnalyseTableViewer"));
				next(shell);
				finish(shell);
			});
		}
	}

	@Test
	@Order(5)
	void reportIsSavedAsXmlWithTheFiguresShown() throws Exception {
		sql("UPDATE SYS.V$DM_INI SET PARA_VALUE = '0' WHERE PARA_NAME = 'ENABLE_MONITOR'");
		List<String> shown;
		try {
			shown = Workbench.call(Report.class);
		} finally {
			sql("UPDATE SYS.V$DM_INI SET PARA_VALUE = '1' WHERE PARA_NAME = 'ENABLE_MONITOR'");
		}
		File file = new File(shown.remove(0));
		// Without monitoring, the I/O and network titles each have the red hint.
		assertEquals("2", shown.remove(0));
		List<String> saved = new ArrayList<String>();
		NodeList columns = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getElementsByTagName("Column");
		for (int i = 0; i < columns.getLength(); i++) {
			Element column = (Element) columns.item(i);
			saved.add(column.getAttribute("name") + "|" + (column.hasAttribute("hit")
					? column.getAttribute("used") + "|" + column.getAttribute("hit") : column.getAttribute("value")));
		}
		assertEquals(shown, saved);
		assertTrue(saved.containsAll(List.of("Database Name|NORROLIX", "Logical Reads|2621841")), saved.toString());
	}

	/** Returns the saved file, the number of ENABLE_MONITOR hints, then the rows of the report page. */
	public static class Report implements Callable<List<String>> {
		public List<String> call() throws Exception {
			File file = File.createTempFile("report", ".xml");
			return open(PerformanceAnalyAndTuneNode.class, (shell, shown) -> {
				shown.add(file.getPath());
				for (int page = 1; page < 5; page++) {
					next(shell);
				}
				shown.add(String.valueOf(Ui.all(shell, Label.class).stream()
						.filter(label -> label.getText().startsWith("(") && label.getText().contains("ENABLE_MONITOR")).count()));
				for (String viewer : new String[] { "databaseReportTableViewer", "memReportTableViewer",
						"ioReportTableViewer", "netReportTableViewer", "fileReportTableViewer" }) {
					shown.addAll(rows(shell, viewer));
				}
				// What the Save button does once its file dialog has the name.
				try {
					Method save = shell.getData().getClass().getDeclaredMethod("savetoFile", String.class);
					save.setAccessible(true);
					save.invoke(shell.getData(), file.getPath());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				finish(shell);
			});
		}
	}

	@Test
	@Order(6)
	void indexAdviceForAScriptNamesUncoveredColumnsOnce() throws Exception {
		assertEquals(List.of("PUBLIC.T|T_A|(B)"), Workbench.call(IndexAdvice.class));
	}

	public static class IndexAdvice implements Callable<List<String>> {
		public List<String> call() throws Exception {
			File script = File.createTempFile("queries", ".sql");
			Files.writeString(script.toPath(), "select * from t where b = 1;\ninsert into t values (0, 0, 0);\n"
					+ "select id from t where b > 5;\nselect * from t where a = 2;\n");
			return open(IndexTuneWizardNode.class, (shell, shown) -> {
				Button single = field(shell, "singleQueryBtn");
				single.setSelection(false);
				((Button) field(shell, "queryScriptBtn")).setSelection(true);
				single.notifyListeners(SWT.Selection, new Event());
				((Text) field(shell, "scriptFileText")).setText(script.getPath());
				next(shell);
				for (Object row : ((CommonTableViewer) field(shell, "recommendTableViewer")).getElements()) {
					IndexRecommend advice = (IndexRecommend) row;
					shown.add(advice.getTableOrViewName() + "|" + advice.getExistIndex() + "|" + advice.getRecommendIndex());
				}
				finish(shell);
			});
		}
	}

	@Test
	@Order(7)
	void indexRebuildNeedsAnIndexThenChartsAndRebuildsIt() throws Exception {
		String pages = "SELECT COUNT(*) FROM SF_INDEX_PAGES(DB_OBJECT_ID('INDEX', 'PUBLIC', 'T_A'))";
		String before = sql(pages);
		sql("CREATE SCHEMA S2", "CREATE TABLE S2.W(V INT)", "CREATE TABLE U(V INT)");
		List<String> shown = Workbench.call(IndexRebuild.class);
		assertEquals(Collections.nCopies(3, Messages.getMessage("dialog.indexrestructure.error.index.noselect")), shown.subList(0, 3));
		assertEquals(before, shown.get(3));
		assertEquals(Messages.getMessage("message.indexRestructure.success", "PUBLIC.T_A"), shown.get(4));
		assertTrue(Integer.parseInt(sql(pages)) < Integer.parseInt(before) / 2);
	}

	/**
	 * Returns the messages of Next without an index, after T's index then another schema, and after T's index then a
	 * table without one; the points charted, then the rebuild's message.
	 */
	public static class IndexRebuild implements Callable<List<String>> {
		public List<String> call() throws Exception {
			return open(IndexRestructureNode.class, (shell, shown) -> {
				Ui.whenDialog(message -> noteMessage(message, shown));
				next(shell);
				Combo schemas = field(shell, "schemaCombo");
				Combo tables = field(shell, "tableCombo");
				pick(tables, "T");
				pick(schemas, "S2");
				Ui.whenDialog(message -> noteMessage(message, shown));
				next(shell);
				pick(schemas, "PUBLIC");
				pick(tables, "T");
				pick(tables, "U");
				Ui.whenDialog(message -> noteMessage(message, shown));
				next(shell);
				pick(tables, "T");
				next(shell);
				Ui.press(shell, Messages.getMessage("dialog.indexrestructure.button.analy"));
				// The chart takes its points on the AWT thread.
				AtomicBoolean drawn = new AtomicBoolean();
				EventQueue.invokeLater(() -> drawn.set(true));
				Ui.waitUntil(drawn::get);
				shown.add(String.valueOf(((XYSeries) field(field(shell, "lineChart"), "series")).getItemCount()));
				Ui.whenDialog(message -> noteMessage(message, shown));
				Ui.press(shell, Messages.getMessage("dialog.indexrestructure.button.restructure"));
				finish(shell);
			});
		}
	}

	/** Selects the item of that text in the combo, as a user's choice does. */
	static void pick(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}
}

package com.norrolix.monitor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.table.TableViewerWithFilter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Session monitor in a shell against a stand-in server with three client sessions, and the table actions every
 * monitor form shares: the list, auto-refresh, a row filter, visible columns, sorting, copy, save to TXT and XML.
 */
class SessionFormTest {

	StandInDatabase db;

	Session[] clients;

	Shell shell;

	SessionForm form;

	@BeforeEach
	void open() throws Exception {
		db = StandInDatabase.start();
		clients = new Session[] { db.connect("SYSDBA", "SYSDBA"), db.connect("SYSDBA", "SYSDBA") };
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		form = new SessionForm(shell, new com.norrolix.monitor.model.Session("Sessions"));
		shell.setSize(1000, 700);
		shell.open();
		form.refresh();
		Ui.waitUntil(() -> shownSessions().size() == 3);
	}

	@AfterEach
	void close() throws Exception {
		shell.dispose();
		for (Session client : clients) {
			client.close();
		}
		db.close();
	}

	static String sessionId(Session session) throws Exception {
		try (Statement st = session.getConnection().createStatement(); ResultSet rs = st.executeQuery("SELECT SESSION_ID()")) {
			rs.next();
			return rs.getString(1);
		}
	}

	/** The session ids (value 1) of the rows the table shows. */
	Set<String> shownSessions() {
		return Arrays.stream(form.contentTableViewer.getTableViewer().getElements())
				.map(item -> String.valueOf(((DataItem) item).getRow().getValue(1))).collect(Collectors.toCollection(TreeSet::new));
	}

	@Test
	void listsTheSessionsOfTheServer() throws Exception {
		assertEquals(new TreeSet<String>(Arrays.asList(sessionId(db.session), sessionId(clients[0]), sessionId(clients[1]))),
				shownSessions());
		// the newest servers' column set, without the site column outside MPP
		assertEquals(29, form.contentTableViewer.getTableViewer().getColumnCount());
	}

	static Object field(TableViewerWithFilter viewer, String name) throws Exception {
		Field field = TableViewerWithFilter.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(viewer);
	}

	@Test
	void rowFilterKeepsTheMatchingSession() throws Exception {
		TableViewerWithFilter viewer = form.contentTableViewer;
		viewer.showFilterComp();
		Combo column = (Combo) field(viewer, "columnCombo");
		column.select(0);
		column.notifyListeners(org.eclipse.swt.SWT.Modify, new org.eclipse.swt.widgets.Event());
		((Combo) field(viewer, "filterCombo")).select(1);
		String wanted = sessionId(clients[1]);
		((Text) field(viewer, "numberText")).setText(wanted);
		Ui.press(viewer, "Add");
		Ui.press(viewer, "Filter");
		Ui.waitUntil(() -> shownSessions().size() == 1);
		assertEquals(Set.of(wanted), shownSessions());
	}

	@Test
	void savesTheTableToTxtAndXml() throws Exception {
		File dir = Files.createTempDirectory("sessions").toFile();
		File txt = new File(dir, "sessions.txt");
		File xml = new File(dir, "sessions.xml");
		form.saveToTXT(txt.getPath());
		form.saveToXML(xml.getPath());
		String text = Files.readString(txt.toPath());
		for (String id : shownSessions()) {
			assertTrue(text.lines().anyMatch(line -> line.startsWith(id + ",")), text);
		}
		assertTrue(text.lines().anyMatch(line -> line.startsWith("\"Session ID\",")), text);
		assertEquals(3, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
				.getElementsByTagName("data").getLength());
	}

	@Test
	void autoRefreshShowsANewSessionWithinTheInterval() throws Exception {
		form.timeContribution.getCombo().setText("5");
		form.autoRefreshAction.setChecked(true);
		form.autoRefreshAction.run();
		Session late = db.connect("SYSDBA", "SYSDBA");
		try {
			String id = sessionId(late);
			long start = System.currentTimeMillis();
			Ui.waitUntil(() -> shownSessions().contains(id));
			assertTrue(shownSessions().contains(id));
			assertTrue(System.currentTimeMillis() - start < 7000);
		} finally {
			late.close();
		}
	}

	@Test
	void hiddenColumnIsNotShown() {
		Ui.whenDialog(dialog -> {
			Table columns = (Table) Ui.find(dialog, Table.class);
			columns.getItem(1).setChecked(false);
			Ui.press(dialog, "OK");
		});
		form.selectColumnsAction.run();
		assertEquals(0, ((TableColumn) form.contentTableViewer.getTableViewer().getColumn(1)).getWidth());
		assertTrue(((TableColumn) form.contentTableViewer.getTableViewer().getColumn(0)).getWidth() > 0);
	}

	@Test
	void headerClickSortsTheRows() {
		TableColumn sessionIds = (TableColumn) form.contentTableViewer.getTableViewer().getColumn(0);
		sessionIds.notifyListeners(SWT.Selection, new Event());
		List<Long> ascending = shownOrder();
		sessionIds.notifyListeners(SWT.Selection, new Event());
		List<Long> descending = shownOrder();
		assertEquals(ascending.stream().sorted().toList(), ascending);
		assertEquals(ascending.stream().sorted(Comparator.reverseOrder()).toList(), descending);
	}

	/** The session ids in the order the rows are shown. */
	List<Long> shownOrder() {
		Table table = form.contentTableViewer.getTableViewer().getTable();
		return Arrays.stream(table.getItems()).map(item -> Long.valueOf(((DataItem) item.getData()).getRow().getValue(1).toString())).toList();
	}

	@Test
	void copyPutsTheSelectedRowsOnTheClipboard() throws Exception {
		Table table = form.contentTableViewer.getTableViewer().getTable();
		table.setSelection(0);
		shell.forceActive();
		table.setFocus();
		Ui.waitUntil(() -> Display.getDefault().getFocusControl() == table);
		form.copyAction.run();
		Clipboard clipboard = new Clipboard(Display.getDefault());
		String copied = (String) clipboard.getContents(TextTransfer.getInstance());
		clipboard.dispose();
		Object id = ((DataItem) table.getItem(0).getData()).getRow().getValue(1);
		assertTrue(copied.contains("," + id + ","), copied);
		assertEquals(1, copied.lines().count());
	}
}

/*
 * Drives the SessionForm in the test shell. Before each test two client sessions are connected
 * besides db.session, so the list starts with three ids. Tests work the shared table controls
 * directly: filter widgets found by field name, actions run in code, and header and menu events
 * sent with notifyListeners. Dialogs are answered by Ui.whenDialog handlers set before the action
 * that opens them. sessionId is static because SessionJobsTest reuses it.
 */
package com.norrolix.monitor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.table.TableViewerWithFilter;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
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
class SessionFormTest extends FormShell {

	/**
	 * Connected in open() and closed in close() around each test.
	 */
	Session[] clients;

	SessionForm form;

	@BeforeEach
	void open() throws Exception {
		// These two plus db.session make the three ids the refresh below waits for.
		clients = new Session[] { db.connect("SYSDBA", "SYSDBA"), db.connect("SYSDBA", "SYSDBA") };
		form = show(parent -> new SessionForm(parent, new com.norrolix.monitor.model.Session("Sessions")));
		refresh(form, () -> ids(form).size() == 3);
	}

	@AfterEach
	void close() throws Exception {
		for (Session client : clients) {
			client.close();
		}
	}

	static String sessionId(Session session) throws Exception {
		// Asks the session itself for its id as a string, the form the tests compare with the
		// form's ids; try-with-resources closes the result set and the statement.
		try (Statement st = session.getConnection().createStatement(); ResultSet rs = st.executeQuery("SELECT SESSION_ID()")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void listsTheSessionsOfTheServer() throws Exception {
		// A TreeSet makes the comparison ignore the order of the rows.
		assertEquals(new TreeSet<String>(Arrays.asList(sessionId(db.session), sessionId(clients[0]), sessionId(clients[1]))),
				ids(form));
		// the newest servers' column set, without the site column outside MPP
		assertEquals(29, form.contentTableViewer.getTableViewer().getColumnCount());
	}

	@Test
	void rowFilterKeepsTheMatchingSession() throws Exception {
		TableViewerWithFilter viewer = form.contentTableViewer;
		viewer.showFilterComp();
		Combo column = (Combo) Ui.field(viewer, "columnCombo");
		column.select(0);
		// select() called from code fires no listener, so Modify is sent by hand to let the viewer
		// react to the chosen column.
		column.notifyListeners(org.eclipse.swt.SWT.Modify, new org.eclipse.swt.widgets.Event());
		((Combo) Ui.field(viewer, "filterCombo")).select(1);
		// without a number the condition is refused
		Ui.whenDialog(warning -> Ui.press(warning, IDialogConstants.OK_LABEL));
		// The first Add has no number typed, so it raises the warning answered above and no filter
		// is added.
		Ui.press(viewer, "Add");
		assertEquals(0, viewer.getRowFilters().length);
		String wanted = sessionId(clients[1]);
		((Text) Ui.field(viewer, "numberText")).setText(wanted);
		// The same Add now succeeds with the id typed; Filter then applies it.
		Ui.press(viewer, "Add");
		Ui.press(viewer, "Filter");
		Ui.waitUntil(() -> ids(form).size() == 1);
		assertEquals(Set.of(wanted), ids(form));
	}

	@Test
	void viewSessionOfAnotherSessionShowsThatSessionAlone() throws Exception {
		// Filtering on one session and then on another must replace the first filter, not combine
		// with it; combined filters would match no row.
		form.setSessionFilter(sessionId(clients[0]));
		Ui.waitUntil(() -> ids(form).size() == 1);
		String other = sessionId(clients[1]);
		form.setSessionFilter(other);
		Ui.waitUntil(() -> ids(form).equals(Set.of(other)));
		assertEquals(Set.of(other), ids(form));
	}

	@Test
	void savesTheTableToTxtAndXml() throws Exception {
		File dir = Files.createTempDirectory("sessions").toFile();
		File txt = new File(dir, "sessions.txt");
		File xml = new File(dir, "sessions.xml");
		form.saveToTXT(txt.getPath());
		form.saveToXML(xml.getPath());
		String text = Files.readString(txt.toPath());
		for (String id : ids(form)) {
			// Each session id must start a line of the TXT file, followed by a comma.
			assertTrue(text.lines().anyMatch(line -> line.startsWith(id + ",")), text);
		}
		// The header line holds quoted column titles.
		assertTrue(text.lines().anyMatch(line -> line.startsWith("\"Session ID\",")), text);
		// One data element per session, 3 in all.
		assertEquals(3, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
				.getElementsByTagName("data").getLength());
	}

	@Test
	void autoRefreshShowsANewSessionWithinTheInterval() throws Exception {
		// Interval 5 is typed and the action is checked before run(), as a click on the toggle
		// would leave it.
		form.timeContribution.getCombo().setText("5");
		form.autoRefreshAction.setChecked(true);
		form.autoRefreshAction.run();
		Session late = db.connect("SYSDBA", "SYSDBA");
		try {
			String id = sessionId(late);
			long start = System.currentTimeMillis();
			Ui.waitUntil(() -> ids(form).contains(id));
			assertTrue(ids(form).contains(id));
			// With the interval at 5, the bound of 7000 ms allows one 5-second period plus 2
			// seconds.
			assertTrue(System.currentTimeMillis() - start < 7000);
		} finally {
			// Closed in finally, so a failed assertion does not leave the extra session open.
			late.close();
		}
	}

	@Test
	void hiddenColumnIsNotShown() {
		Ui.whenDialog(dialog -> {
			Table columns = (Table) Ui.find(dialog, Table.class);
			// Item 1 is the second column; a hidden column keeps its place with width 0.
			columns.getItem(1).setChecked(false);
			Ui.press(dialog, "OK");
		});
		form.selectColumnsAction.run();
		assertEquals(0, ((TableColumn) form.contentTableViewer.getTableViewer().getColumn(1)).getWidth());
		assertTrue(((TableColumn) form.contentTableViewer.getTableViewer().getColumn(0)).getWidth() > 0);
	}

	@Test
	void noColumnRefusedThenCancelKeepsTheColumns() {
		List<Boolean> shown = form.getColumnInfos().stream().map(ColumnInfo::isDisplay).toList();
		Ui.whenDialog(dialog -> {
			Table columns = (Table) Ui.find(dialog, Table.class);
			// With every column unchecked, OK is refused with an error box that the inner handler
			// answers; Cancel then closes the dialog without changes.
			Arrays.stream(columns.getItems()).forEach(item -> item.setChecked(false));
			Ui.whenDialog(error -> Ui.press(error, IDialogConstants.OK_LABEL));
			Ui.press(dialog, "OK");
			Ui.press(dialog, "Cancel");
		});
		form.selectColumnsAction.run();
		assertEquals(shown, form.getColumnInfos().stream().map(ColumnInfo::isDisplay).toList());
	}

	@Test
	void headerClickSortsTheRows() {
		TableColumn sessionIds = (TableColumn) form.contentTableViewer.getTableViewer().getColumn(0);
		// The first click sorts ascending and the second reverses it.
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
		// Value 1 is parsed as a Long, so the order is numeric: 9 sorts before 10.
		return Arrays.stream(table.getItems()).map(item -> Long.valueOf(((DataItem) item.getData()).getRow().getValue(1).toString())).toList();
	}

	@Test
	void copyPutsTheSelectedRowsOnTheClipboard() throws Exception {
		Table table = form.contentTableViewer.getTableViewer().getTable();
		table.setSelection(0);
		// Copy works on the focused table, so the shell is activated and the test waits until the
		// display reports the table as the focus control.
		shell.forceActive();
		table.setFocus();
		Ui.waitUntil(() -> Display.getDefault().getFocusControl() == table);
		form.copyAction.run();
		Clipboard clipboard = new Clipboard(Display.getDefault());
		String copied = (String) clipboard.getContents(TextTransfer.getInstance());
		// A Clipboard holds a platform resource and is disposed right after reading.
		clipboard.dispose();
		Object id = ((DataItem) table.getItem(0).getData()).getRow().getValue(1);
		// The id appears between commas, and one selected row gives exactly one line.
		assertTrue(copied.contains("," + id + ","), copied);
		assertEquals(1, copied.lines().count());
	}
}

package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.editor.IniParaEditor;
import com.norrolix.monitor.launch.Navigator;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.view.navigator.tree.node.DcpNode;
import com.norrolix.monitor.view.navigator.tree.node.IniParaNode;
import com.norrolix.monitor.view.navigator.tree.node.RapplySysNode;
import com.norrolix.monitor.view.navigator.tree.node.SystemInfoMonitorNode;
import com.norrolix.standin.StandInServer;
import com.norrolix.tool.WorkbenchManager;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The system information monitors in the running program, against stand-ins started as a primary with real-time
 * archiving, ASM, DCR configuration and DCP mode, as a standby, and as a normal server; the INI parameters.
 */
@TestMethodOrder(OrderAnnotation.class)
class SystemInfoIT {

	static final List<String> ALWAYS = List.of("RuntimeErrNode", "DeadLockNode", "PreReturnNode", "DblinkNode",
			"DbEventNode");

	/** The children that other tests open, not opened here. */
	static final List<String> OTHERS = ALWAYS.subList(0, 3);

	static StandInServer primary, standby, normal;

	@BeforeAll
	static void start() throws Exception {
		primary = StandInServer.start(0, "--mode", "PRIMARY", "--arch", "REALTIME", "--asm", "--dcr", "--dcp");
		standby = StandInServer.start(0, "--mode", "STANDBY", "--arch", "REALTIME");
		normal = StandInServer.start(0);
		Workbench.start("systeminfo", Workbench.connection("primary", primary, "SYSDBA"),
				Workbench.connection("standby", standby, "SYSDBA"), Workbench.connection("normal", normal, "SYSDBA"));
	}

	@AfterAll
	static void stop() throws Throwable {
		Workbench.stop(primary, standby, normal);
	}

	/** Runs the statement on the server as another client of it; the first row of its result as texts. */
	static List<String> asClient(StandInServer server, String sql) throws Exception {
		try (Connection c = Workbench.client(server); Statement st = c.createStatement()) {
			List<String> row = new ArrayList<String>();
			if (st.execute(sql) && st.getResultSet().next()) {
				for (int i = 1; i <= st.getResultSet().getMetaData().getColumnCount(); i++) {
					row.add(st.getResultSet().getString(i));
				}
			}
			return row;
		}
	}

	/**
	 * Opens each child of the system information node but the skipped kinds and checks it shows rows; returns the kinds
	 * of the children.
	 */
	static List<String> openSystemInfo(ITreeNode monitor, List<String> skipped) throws Exception {
		return Navigator.showChildren(Navigator.child(monitor, SystemInfoMonitorNode.class), skipped);
	}

	@Test
	@Order(1)
	void normalServerShowsNoPairClusterOrDcpNodes() throws Exception {
		Workbench.call(Normal.class);
	}

	public static class Normal implements Callable<Object> {
		public Object call() throws Exception {
			ITreeNode monitor = Navigator.monitor("normal");
			assertEquals(ALWAYS, Navigator.kinds(Navigator.child(monitor, SystemInfoMonitorNode.class)));
			assertTrue(Ui.sync(() -> Arrays.stream(monitor.getChildren()).noneMatch(DcpNode.class::isInstance)));
			return null;
		}
	}

	@Test
	@Order(2)
	void primaryShowsRecoveryStatusAsmDcrAndDcp() throws Exception {
		asClient(primary, "INSERT INTO SYS.V$DBLINK(ID, NAME, OWNER, LOGIN_NAME, HOST_NAME, PORT_NUM, LINK_TYPE)"
				+ " VALUES (1, 'SALES', 'SYSDBA', 'REPORTER', 'db-sales', 5236, 'NORROLIX')");
		Workbench.call(Primary.class);
	}

	public static class Primary implements Callable<Object> {
		public Object call() throws Exception {
			ITreeNode monitor = Navigator.monitor("primary");
			List<String> expected = new ArrayList<String>(ALWAYS);
			expected.addAll(List.of("RecoverStatusNode", "AsmNode", "DcrCfgNode"));
			assertEquals(expected, openSystemInfo(monitor, OTHERS));
			Navigator.show(Navigator.child(monitor, DcpNode.class));
			return null;
		}
	}

	@Test
	@Order(3)
	void standbyShowsTheRedoApplyMonitors() throws Exception {
		Workbench.call(Standby.class);
	}

	public static class Standby implements Callable<Object> {
		public Object call() throws Exception {
			List<String> expected = new ArrayList<String>(ALWAYS);
			expected.addAll(List.of("KeepBufNode", "RapplySysNode", "RapplyLogTaskNode"));
			assertEquals(expected, openSystemInfo(Navigator.monitor("standby"), ALWAYS));
			return null;
		}
	}

	/**
	 * A system parameter edited in the table changes the server of the editor (not the one of the monitor used before),
	 * in memory and file; an out-of-range value is refused.
	 */
	@Test
	@Order(4)
	void iniParameterEditedInTheTableChangesTheServer() throws Exception {
		Workbench.call(EditIni.class);
		assertEquals(List.of("600", "600"),
				asClient(normal, "SELECT PARA_VALUE, FILE_VALUE FROM SYS.V$DM_INI WHERE PARA_NAME = 'MEMORY_POOL'"));
	}

	public static class EditIni implements Callable<Object> {
		public Object call() throws Exception {
			IniParaEditor editor = (IniParaEditor) Navigator.show("normal", IniParaNode.class);
			// the user looks at the standby's monitor, then comes back
			ITreeNode standby = Navigator.child(Navigator.monitor("standby"), SystemInfoMonitorNode.class);
			Navigator.show(Navigator.child(standby, RapplySysNode.class));
			Ui.sync(() -> {
				WorkbenchManager.getActivePage().activate(editor);
				return null;
			});
			Table table = Ui.sync(() -> (Table) Ui.find(Navigator.content(editor), Table.class));
			assertEquals(List.of("CTL_PATH", "SYSTEM_PATH"), filter(editor, table, "path"));
			// a read-only parameter opens no editor
			assertTrue(Ui.sync(() -> {
				click(table, "CTL_PATH");
				return Ui.texts(table).stream().noneMatch(Text::isVisible);
			}));
			assertEquals(List.of("CACHE_POOL_SIZE", "MEMORY_POOL"), filter(editor, table, "pool"));
			edit(table, "MEMORY_POOL", "600", () -> {
			});
			String[] refusal = new String[1];
			edit(table, "MEMORY_POOL", "1", () -> Ui.whenDialog(error -> {
				// pressed once the workbench's error dialog is up: it adds the error to the dialog after opening it
				error.getDisplay().timerExec(500, () -> {
					refusal[0] = error.getText();
					Ui.press(error, IDialogConstants.OK_LABEL);
				});
			}));
			Ui.sync(() -> {
				Ui.waitUntil(() -> refusal[0] != null);
				return null;
			});
			assertNotNull(refusal[0]);
			assertEquals("600", Ui.sync(() -> Arrays.stream(table.getItems()).filter(item -> item.getText(0).equals("MEMORY_POOL"))
					.findFirst().get().getText(1)));
			return null;
		}

		/** Enters the text in the name filter of the tool bar; the names of the parameters then listed. */
		static List<String> filter(IniParaEditor editor, Table table, String name) throws Exception {
			return Ui.sync(() -> {
				Text filter = (Text) Ui.find(Navigator.content(editor), Text.class);
				filter.setText(name);
				filter.notifyListeners(SWT.DefaultSelection, new Event());
				Ui.waitUntil(() -> Arrays.stream(table.getItems()).allMatch(item -> item.getText(0).contains(name.toUpperCase())));
				return Arrays.stream(table.getItems()).map(item -> item.getText(0)).sorted().toList();
			});
		}

		/** Selects the row of the parameter and clicks its value cell. */
		static void click(Table table, String name) {
			TableItem row = Arrays.stream(table.getItems()).filter(item -> item.getText(0).equals(name)).findFirst().get();
			table.setSelection(row);
			Rectangle cell = row.getBounds(1);
			Event click = new Event();
			click.x = cell.x + 5;
			click.y = cell.y + cell.height / 2;
			click.button = 1;
			table.notifyListeners(SWT.MouseDown, click);
		}

		/**
		 * Clicks the value cell of the parameter, types the value, presses Enter and confirms the change (running
		 * beforeOk first).
		 */
		static void edit(Table table, String name, String value, Runnable beforeOk) throws Exception {
			Ui.sync(() -> {
				click(table, name);
				Text text = Ui.texts(table).stream().filter(Text::isVisible).findFirst().get();
				text.setText(value);
				Ui.whenDialog(confirm -> {
					beforeOk.run();
					Ui.press(confirm, IDialogConstants.OK_LABEL);
				});
				text.notifyListeners(SWT.DefaultSelection, new Event());
				return null;
			});
		}
	}
}

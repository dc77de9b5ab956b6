package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.action.ConnectionConnectAction;
import com.norrolix.manager.view.navigator.tree.action.PropertyAction;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.SessionEditor;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.view.navigator.PerformanceNavigator;
import com.norrolix.monitor.view.navigator.tree.action.MonitorConnectionDisconnectAction;
import com.norrolix.monitor.view.navigator.tree.action.MonitorDropAction;
import com.norrolix.monitor.view.navigator.tree.node.MonitorServerConnectionNode;
import com.norrolix.monitor.view.navigator.tree.node.SessionNode;
import com.norrolix.standin.StandInServer;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.model.ServerConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Connecting registered connections in the running program against stand-in servers: the monitor tree of a plain
 * and of an MPP server, a refused user type, a wrong password, the connection's properties, disconnect and drop.
 */
@TestMethodOrder(OrderAnnotation.class)
class ConnectionIT {

	static StandInServer plain, mpp;

	@BeforeAll
	static void start() throws Exception {
		plain = StandInServer.start(0, "--user", "SYSDBA:SYSDBA:0", "--user", "AUDITOR:AUDITOR:1");
		mpp = StandInServer.start(0, "--sites", "2");
		File home = Files.createTempDirectory("connection").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("norrolix.monitor.driverFile",
				new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		ServerConnection.save(List.of(connection("plain", plain, "SYSDBA"), connection("mpp", mpp, "SYSDBA"),
				connection("auditor", plain, "AUDITOR"), connection("other", plain, "SYSDBA")));
		Workbench.start(new File(home, "work"));
	}

	static ServerConnection connection(String name, StandInServer server, String user) {
		return new ServerConnection(name, null, "127.0.0.1", server.getPort(), user, null, 0, false, false, null, null);
	}

	@AfterAll
	static void stop() throws Throwable {
		assertEquals(0, Workbench.stop());
		plain.stop();
		mpp.stop();
	}

	/** The connection node of that name. */
	static MonitorServerConnectionNode node(String name) throws Exception {
		return Ui.sync(() -> {
			for (ITreeNode node : ((ITreeNode) view().getCommonViewer().getInput()).getChildren()) {
				if (node.getText().equals(name)) {
					return (MonitorServerConnectionNode) node;
				}
			}
			return null;
		});
	}

	static PerformanceNavigator view() {
		return (PerformanceNavigator) WorkbenchManager.getView(PerformanceNavigator.ID);
	}

	/** Double-clicks the node in the navigator's tree, as the mouse does. */
	static void doubleClick(ITreeNode node) {
		view().getCommonViewer().setSelection(new StructuredSelection(node), true);
		Tree tree = view().getCommonViewer().getTree();
		Event event = new Event();
		event.item = tree.getSelection()[0];
		tree.notifyListeners(SWT.DefaultSelection, event);
	}

	/** Answers the login dialog with the password, then presses OK. */
	static void login(Shell shell, String password) {
		List<Text> fields = Ui.texts(shell);
		fields.get(fields.size() - 1).setText(password);
		Ui.press(shell, IDialogConstants.OK_LABEL);
	}

	/** The kinds of the node's children, in tree order. */
	static List<String> childKinds(ITreeNode node) throws Exception {
		return Ui.sync(() -> Arrays.stream(node.getChildren()).map(child -> child.getClass().getSimpleName()).toList());
	}

	/** The node's context action of that class. */
	static IAction action(MonitorServerConnectionNode node, Class<?> type) {
		for (IAction action : node.getSingleActions()) {
			if (type.isInstance(action)) {
				return action;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	@Order(1)
	void doubleClickConnectsAndShowsTheMonitorTree() throws Exception {
		Workbench.call(ConnectPlain.class);
	}

	public static class ConnectPlain implements Callable<Object> {
		public Object call() throws Exception {
			MonitorServerConnectionNode node = node("plain");
			Ui.sync(() -> {
				Ui.whenDialog(shell -> login(shell, "SYSDBA"));
				doubleClick(node);
				return null;
			});
			assertTrue(node.getSession().isConnect());
			assertFalse(node.getSession().isMpp());
			assertTrue(Ui.sync(() -> view().getCommonViewer().getExpandedState(node)));
			assertEquals(List.of("PerformanceAnalyseNode", "PerformanceMonitorNode", "PerformanceTuneNode", "AlertConfigNode"),
					childKinds(node));
			return null;
		}
	}

	@Test
	@Order(2)
	void sessionNodeOpensTheSessionMonitor() throws Exception {
		Workbench.call(OpenSessions.class);
	}

	public static class OpenSessions implements Callable<Object> {
		public Object call() throws Exception {
			MonitorServerConnectionNode connection = node("plain");
			ITreeNode sessions = Ui.sync(() -> Arrays.stream(connection.getChildren()[1].getChildren())
					.filter(child -> child instanceof SessionNode).findFirst().get());
			Ui.sync(() -> {
				view().getCommonViewer().expandToLevel(sessions, 0);
				doubleClick(sessions);
				return null;
			});
			long end = System.currentTimeMillis() + 20000;
			int rows = 0;
			while (rows == 0 && System.currentTimeMillis() < end) {
				Thread.sleep(200);
				rows = Ui.sync(() -> {
					IEditorPart editor = WorkbenchManager.getActivePage().getActiveEditor();
					assertTrue(editor instanceof SessionEditor, String.valueOf(editor));
					return rows((SessionEditor) editor);
				});
			}
			assertTrue(rows > 0);
			return null;
		}
	}

	/** The most rows any table of the editor shows (the sessions table; the others are empty then). */
	static int rows(BaseMonitorEditor editor) throws Exception {
		Field content = BaseMonitorEditor.class.getDeclaredField("content");
		content.setAccessible(true);
		return tables((Composite) content.get(editor)).stream().mapToInt(Table::getItemCount).max().orElse(0);
	}

	static List<Table> tables(Composite parent) {
		List<Table> tables = new ArrayList<Table>();
		for (Control child : parent.getChildren()) {
			if (child instanceof Table) {
				tables.add((Table) child);
			} else if (child instanceof Composite) {
				tables.addAll(tables((Composite) child));
			}
		}
		return tables;
	}

	@Test
	@Order(3)
	void connectEntryShowsTheMppTree() throws Exception {
		Workbench.call(ConnectMpp.class);
	}

	public static class ConnectMpp implements Callable<Object> {
		public Object call() throws Exception {
			MonitorServerConnectionNode node = node("mpp");
			Ui.sync(() -> {
				Ui.whenDialog(shell -> login(shell, "SYSDBA"));
				action(node, ConnectionConnectAction.class).run();
				return null;
			});
			assertTrue(node.getSession().isMpp());
			assertEquals(List.of("MPPMonitorNode", "DataDistributeNode", "PerformanceAnalyseNode", "PerformanceMonitorNode"),
					childKinds(node));
			return null;
		}
	}

	@Test
	@Order(4)
	void userOfTypeOneIsRefused() throws Exception {
		Workbench.call(RefuseAuditor.class);
	}

	public static class RefuseAuditor implements Callable<Object> {
		public Object call() throws Exception {
			MonitorServerConnectionNode node = node("auditor");
			String[] warning = new String[1];
			Ui.sync(() -> {
				Ui.whenDialog(shell -> {
					Ui.whenDialog(message -> {
						warning[0] = message.getText();
						Ui.press(message, IDialogConstants.OK_LABEL);
					});
					login(shell, "AUDITOR");
				});
				doubleClick(node);
				return null;
			});
			assertNull(node.getSession());
			assertFalse(Ui.sync(() -> view().getCommonViewer().getExpandedState(node)));
			assertEquals("Warning", warning[0]);
			return null;
		}
	}

	@Test
	@Order(5)
	void wrongPasswordKeepsTheDialogWithTheError() throws Exception {
		Workbench.call(WrongPassword.class);
	}

	public static class WrongPassword implements Callable<Object> {
		public Object call() throws Exception {
			MonitorServerConnectionNode node = node("other");
			String[] shown = new String[1];
			Ui.sync(() -> {
				Ui.whenDialog(shell -> {
					login(shell, "nonsense");
					shown[0] = ((TitleAreaDialog) shell.getData()).getErrorMessage();
					Ui.press(shell, IDialogConstants.CANCEL_LABEL);
				});
				doubleClick(node);
				return null;
			});
			assertTrue(shown[0].startsWith("Cannot connect"), shown[0]);
			assertNull(node.getSession());
			return null;
		}
	}

	@Test
	@Order(6)
	void propertiesChangeTheRegisteredConnection() throws Exception {
		Workbench.call(ChangePort.class);
		assertEquals(5999, ServerConnection.load().get(3).getPort());
	}

	public static class ChangePort implements Callable<Object> {
		public Object call() throws Exception {
			MonitorServerConnectionNode node = node("other");
			Ui.sync(() -> {
				Ui.whenDialog(shell -> {
					Ui.texts(shell).get(1).setText("5999");
					Ui.press(shell, IDialogConstants.OK_LABEL);
				});
				action(node, PropertyAction.class).run();
				return null;
			});
			return null;
		}
	}

	@Test
	@Order(7)
	void disconnectClosesTheSession() throws Exception {
		Workbench.call(DisconnectPlain.class);
	}

	public static class DisconnectPlain implements Callable<Object> {
		public Object call() throws Exception {
			MonitorServerConnectionNode node = node("plain");
			Session session = node.getSession();
			Ui.sync(() -> {
				Ui.whenDialog(shell -> Ui.press(shell, IDialogConstants.OK_LABEL));
				action(node, MonitorConnectionDisconnectAction.class).run();
				return null;
			});
			assertFalse(session.isConnect());
			assertNull(node.getSession());
			assertEquals(List.of(), childKinds(node));
			return null;
		}
	}

	@Test
	@Order(8)
	void dropRemovesTheConnectionAndClosesItsEditors() throws Exception {
		Workbench.call(DropMpp.class);
		assertEquals(List.of("plain", "auditor", "other"), ServerConnection.load().stream().map(ServerConnection::getName).toList());
	}

	public static class DropMpp implements Callable<Object> {
		public Object call() throws Exception {
			MonitorServerConnectionNode node = node("mpp");
			Session session = node.getSession();
			Ui.sync(() -> {
				WorkbenchManager.getActivePage().activate(view());
				view().getCommonViewer().setSelection(new StructuredSelection(node));
				Ui.whenDialog(drop -> {
					Ui.whenDialog(disconnect -> Ui.press(disconnect, IDialogConstants.OK_LABEL));
					Ui.press(drop, IDialogConstants.OK_LABEL);
				});
				action(node, MonitorDropAction.class).run();
				return null;
			});
			assertNull(node("mpp"));
			assertFalse(session.isConnect());
			return null;
		}
	}
}

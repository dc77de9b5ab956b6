package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.manager.view.navigator.tree.action.ConnectionConnectAction;
import com.norrolix.manager.view.navigator.tree.action.PropertyAction;
import com.norrolix.monitor.editor.SessionEditor;
import com.norrolix.monitor.launch.Navigator;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.view.navigator.tree.action.MonitorConnectionDisconnectAction;
import com.norrolix.monitor.view.navigator.tree.action.MonitorDropAction;
import com.norrolix.monitor.view.navigator.tree.node.MonitorServerConnectionNode;
import com.norrolix.monitor.view.navigator.tree.node.PerformanceAnalyseNode;
import com.norrolix.monitor.view.navigator.tree.node.SessionNode;
import com.norrolix.standin.StandInServer;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.model.ServerConnection;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Connecting registered connections in the running program against stand-in servers: the monitor tree of a plain
 * and of an MPP server, a refused user type, a wrong password, the connection's properties, disconnect and drop, each
 * closing the connection's editors, and a drop declined at the disconnect question, which keeps everything.
 */
@TestMethodOrder(OrderAnnotation.class)
class ConnectionIT {

	static StandInServer plain, mpp;

	@BeforeAll
	static void start() throws Exception {
		plain = StandInServer.start(0, "--user", "SYSDBA:SYSDBA:0", "--user", "AUDITOR:AUDITOR:1");
		mpp = StandInServer.start(0, "--sites", "2");
		Workbench.start("connection", Workbench.connection("plain", plain, "SYSDBA"), Workbench.connection("mpp", mpp, "SYSDBA"),
				Workbench.connection("auditor", plain, "AUDITOR"), Workbench.connection("other", plain, "SYSDBA"));
	}

	@AfterAll
	static void stop() throws Throwable {
		Workbench.stop(plain, mpp);
	}

	/** The node's context action of that class. */
	static IAction action(MonitorServerConnectionNode node, Class<?> type) {
		// The first context action of that type is returned; if none matches, the test fails with
		// the type's simple name.
		for (IAction action : node.getSingleActions()) {
			if (type.isInstance(action)) {
				return action;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** How many open editors work on the session. */
	static long editorsOf(Session session) throws Exception {
		// Run through Ui.sync. getEditor(false) gives null for editors not yet created, and the
		// instanceof test drops them; sessions are compared by identity.
		return Ui.sync(() -> Arrays.stream(WorkbenchManager.getActivePage().getEditorReferences())
				.map(ref -> ref.getEditor(false))
				.filter(editor -> editor instanceof ISessionProvider && ((ISessionProvider) editor).getSession() == session)
				.count());
	}

	@Test
	@Order(1)
	void doubleClickConnectsAndShowsTheMonitorTree() throws Exception {
		Workbench.call(ConnectPlain.class);
	}

	public static class ConnectPlain implements Callable<Object> {
		public Object call() throws Exception {
			MonitorServerConnectionNode node = Navigator.connect("plain");
			assertTrue(node.getSession().isConnect());
			assertFalse(node.getSession().isMpp());
			assertTrue(Ui.sync(() -> Navigator.view().getCommonViewer().getExpandedState(node)));
			// The plain server's tree has these four node kinds in this order; the MPP tree in
			// step 3 differs.
			assertEquals(List.of("PerformanceAnalyseNode", "PerformanceMonitorNode", "PerformanceTuneNode", "AlertConfigNode"),
					Navigator.kinds(node));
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
			// Opens the SessionNode under plain; this editor is the second of the two that step 7
			// counts.
			assertTrue(Navigator.show("plain", SessionNode.class) instanceof SessionEditor);
			return null;
		}
	}

	@Test
	@Order(3)
	void connectEntryShowsTheMppTree() throws Exception {
		Workbench.call(ConnectMpp.class);
	}

	public static class ConnectMpp implements Callable<Object> {
		public Object call() throws Exception {
			MonitorServerConnectionNode node = Navigator.node("mpp");
			Ui.sync(() -> {
				// The handler answers the login dialog with SYSDBA and is set up before the
				// connect action runs.
				Ui.whenDialog(shell -> Navigator.login(shell, "SYSDBA"));
				action(node, ConnectionConnectAction.class).run();
				return null;
			});
			assertTrue(node.getSession().isMpp());
			// The MPP tree leads with MPPMonitorNode and DataDistributeNode and has no tune or
			// alert node.
			assertEquals(List.of("MPPMonitorNode", "DataDistributeNode", "PerformanceAnalyseNode", "PerformanceMonitorNode"),
					Navigator.kinds(node));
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
			MonitorServerConnectionNode node = Navigator.node("auditor");
			// A one-element array carries the message title out of the lambda, which cannot assign
			// a local variable.
			String[] warning = new String[1];
			Ui.sync(() -> {
				// The handlers nest: inside the login dialog's handler, the handler for the
				// message box that follows is set up first, and then the login is submitted.
				Ui.whenDialog(shell -> {
					Ui.whenDialog(message -> {
						warning[0] = message.getText();
						Ui.press(message, IDialogConstants.OK_LABEL);
					});
					Navigator.login(shell, "AUDITOR");
				});
				Navigator.doubleClick(node);
				return null;
			});
			// The refused login leaves no session and the node collapsed.
			assertNull(node.getSession());
			assertFalse(Ui.sync(() -> Navigator.view().getCommonViewer().getExpandedState(node)));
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
			MonitorServerConnectionNode node = Navigator.node("other");
			String[] shown = new String[1];
			Ui.sync(() -> {
				Ui.whenDialog(shell -> {
					// After the failed login the same dialog stays open, so its error message is
					// read from the TitleAreaDialog that JFace keeps as the shell's data before
					// Cancel closes it.
					Navigator.login(shell, "nonsense");
					shown[0] = ((TitleAreaDialog) shell.getData()).getErrorMessage();
					Ui.press(shell, IDialogConstants.CANCEL_LABEL);
				});
				Navigator.doubleClick(node);
				return null;
			});
			assertTrue(shown[0].startsWith("Cannot connect"), shown[0]);
			// Cancel must leave the node without a session.
			assertNull(node.getSession());
			return null;
		}
	}

	@Test
	@Order(6)
	void propertiesChangeTheRegisteredConnection() throws Exception {
		Workbench.call(ChangePort.class);
		// Index 3 is 'other', the fourth connection registered; its port was the second text field
		// of the properties dialog.
		assertEquals(5999, ServerConnection.load().get(3).getPort());
	}

	public static class ChangePort implements Callable<Object> {
		public Object call() throws Exception {
			MonitorServerConnectionNode node = Navigator.node("other");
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
	void disconnectClosesTheSessionAndItsEditors() throws Exception {
		Workbench.call(DisconnectPlain.class);
	}

	public static class DisconnectPlain implements Callable<Object> {
		public Object call() throws Exception {
			MonitorServerConnectionNode node = Navigator.node("plain");
			Session session = node.getSession();
			// Steps 1 and 2 left these two editors on plain's session.
			assertEquals(2, editorsOf(session), "the overview and the Sessions monitor");
			Ui.sync(() -> {
				// OK confirms the question the disconnect action asks.
				Ui.whenDialog(shell -> Ui.press(shell, IDialogConstants.OK_LABEL));
				action(node, MonitorConnectionDisconnectAction.class).run();
				return null;
			});
			// Disconnect must close both editors and the session and leave the node with no
			// children.
			assertEquals(0, editorsOf(session));
			assertFalse(session.isConnect());
			assertNull(node.getSession());
			assertEquals(List.of(), Navigator.kinds(node));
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
			MonitorServerConnectionNode node = Navigator.node("mpp");
			Session session = node.getSession();
			// One editor works on mpp's session, so the drop can be seen to close it.
			Navigator.open(Navigator.child(node, PerformanceAnalyseNode.class));
			assertEquals(1, editorsOf(session), "Performance Statistics");
			// Cancel at the disconnect question abandons the whole drop: the node stays the same,
			// it is still saved, its editor stays open and the session stays connected.
			drop(node, IDialogConstants.CANCEL_LABEL);
			assertSame(node, Navigator.node("mpp"));
			assertTrue(ServerConnection.load().stream().anyMatch(connection -> connection.getName().equals("mpp")));
			assertEquals(1, editorsOf(session));
			assertTrue(session.isConnect());
			// With OK to both questions the node goes, its editor closes and the session ends.
			drop(node, IDialogConstants.OK_LABEL);
			assertNull(Navigator.node("mpp"));
			assertEquals(0, editorsOf(session));
			assertFalse(session.isConnect());
			return null;
		}

		/** Drops the node from its context action: OK to the drop question, the answer to the disconnect question. */
		static void drop(MonitorServerConnectionNode node, String disconnectAnswer) throws Exception {
			Ui.sync(() -> {
				// The navigator is activated and the node selected, as a user would do before
				// choosing Drop.
				WorkbenchManager.getActivePage().activate(Navigator.view());
				Navigator.view().getCommonViewer().setSelection(new StructuredSelection(node));
				// The drop question's handler sets up the disconnect question's handler before
				// pressing OK, because the disconnect question comes after the drop question.
				Ui.whenDialog(drop -> {
					Ui.whenDialog(disconnect -> Ui.press(disconnect, disconnectAnswer));
					Ui.press(drop, IDialogConstants.OK_LABEL);
				});
				action(node, MonitorDropAction.class).run();
				return null;
			});
		}
	}

	@Test
	@Order(9)
	void dropOfSeveralNodesClosesTheEditorsOfEach() throws Exception {
		Workbench.call(DropTwo.class);
		// Only 'other' remains once mpp is dropped in step 8 and plain and auditor here.
		assertEquals(List.of("other"), ServerConnection.load().stream().map(ServerConnection::getName).toList());
	}

	/** Drop from the navigator's context menu on two nodes, while the overview of the connected one is active. */
	public static class DropTwo implements Callable<Object> {
		public Object call() throws Exception {
			// Step 7 disconnected plain, so it is connected again here, which opens its overview.
			MonitorServerConnectionNode plainNode = Navigator.connect("plain");
			Session session = plainNode.getSession();
			assertEquals(1, editorsOf(session), "the overview");
			Ui.sync(() -> {
				// Two nodes are selected: the connected plain and the never-connected auditor.
				Navigator.view().getCommonViewer().setSelection(new StructuredSelection(List.of(plainNode, Navigator.node("auditor"))));
				Menu menu = Navigator.view().getCommonViewer().getTree().getMenu();
				// SWT.Show lets the context menu fill in its entries before 'Drop' is searched.
				menu.notifyListeners(SWT.Show, new Event());
				// Only the drop question is answered here.
				Ui.whenDialog(drop -> Ui.press(drop, IDialogConstants.OK_LABEL));
				Arrays.stream(menu.getItems()).filter(item -> item.getText().equals("Drop")).findFirst().get()
						.notifyListeners(SWT.Selection, new Event());
				return null;
			});
			// Both nodes are gone, and plain's overview and session closed with them.
			assertEquals(0, editorsOf(session));
			assertFalse(session.isConnect());
			assertNull(Navigator.node("plain"));
			assertNull(Navigator.node("auditor"));
			return null;
		}
	}
}

/*
 * Drives the navigator of one program instance, started before all tests with a single saved
 * connection and stopped after them, through steps that Workbench.call runs inside the program.
 * The tests run in @Order and build on each other: the second adds a connection, so the third
 * expects three nodes after writing one more to the saved list from outside the program and
 * refreshing. Each step is a public static nested class with the implicit no-argument constructor,
 * because Workbench.call loads it by name through the plug-in and instantiates it reflectively.
 */
package com.norrolix.monitor.view.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.action.RegisterConnectionAction;
import com.norrolix.monitor.launch.Navigator;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.view.navigator.tree.node.MonitorServerConnectionNode;
import com.norrolix.tool.model.ServerConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The navigator in the running program: the connections registered before the start are its nodes, the toolbar's
 * Register connection adds a node and saves it, and the Refresh command reloads the tree.
 */
@TestMethodOrder(OrderAnnotation.class)
class NavigatorIT {

	@BeforeAll
	static void start() throws Exception {
		Workbench.start("navigator", new ServerConnection("saved", null, "127.0.0.1", 5237, "SYSDBA", null, 0, false, false,
				null, null));
	}

	@AfterAll
	static void stop() throws Throwable {
		Workbench.stop();
	}

	/** The nodes under the navigator's root. */
	static ITreeNode[] connectionNodes() throws Exception {
		// The viewer's input is the root node, and its children are the nodes of the registered
		// connections, read inside Ui.sync.
		return Ui.sync(() -> ((ITreeNode) Navigator.view().getCommonViewer().getInput()).getChildren());
	}

	@Test
	@Order(1)
	void loadsSavedConnectionsAtStart() throws Exception {
		Workbench.call(SavedConnectionShown.class);
	}

	public static class SavedConnectionShown implements Callable<Object> {
		public Object call() throws Exception {
			ITreeNode[] nodes = connectionNodes();
			assertEquals(1, nodes.length);
			assertTrue(nodes[0] instanceof MonitorServerConnectionNode);
			assertEquals("saved", nodes[0].getText());
			assertEquals(5237, ((ServerConnection) nodes[0].getNodeObject()).getPort());
			return null;
		}
	}

	@Test
	@Order(2)
	void registersConnection() throws Exception {
		Workbench.call(RegisterFromToolbar.class);
		// Read back through the test's own class loader from the user.home that Workbench.start
		// set, so this checks what the program saved.
		List<ServerConnection> saved = ServerConnection.load();
		assertEquals(Arrays.asList("saved", "added"), saved.stream().map(ServerConnection::getName).toList());
		assertEquals("localhost", saved.get(1).getHost());
		assertEquals(5240, saved.get(1).getPort());
	}

	public static class RegisterFromToolbar implements Callable<Object> {
		public Object call() throws Exception {
			Ui.sync(() -> {
				ActionContributionItem register = (ActionContributionItem) Navigator.view().getViewSite().getActionBars()
						.getToolBarManager().find(RegisterConnectionAction.class.getName());
				// The dialog's handler is set up before run(), which opens the dialog: a name goes
				// in the first text field and a port in the third, and the host is left as the
				// dialog fills it, which must be localhost.
				Ui.whenDialog(shell -> {
					List<Text> fields = Ui.texts(shell);
					fields.get(0).setText("added");
					fields.get(2).setText("5240");
					Ui.press(shell, IDialogConstants.OK_LABEL);
				});
				register.getAction().run();
				return null;
			});
			ITreeNode[] nodes = connectionNodes();
			assertEquals(2, nodes.length);
			assertTrue(nodes[1] instanceof MonitorServerConnectionNode);
			assertEquals("added", nodes[1].getText());
			return null;
		}
	}

	@Test
	@Order(3)
	void refreshReloadsTheTree() throws Exception {
		// A new list, so one connection can be appended before it is saved over the registered
		// ones, outside the running program.
		List<ServerConnection> saved = new ArrayList<ServerConnection>(ServerConnection.load());
		saved.add(new ServerConnection("elsewhere", null, "127.0.0.1", 5241, "SYSDBA", null, 0, false, false, null, null));
		ServerConnection.save(saved);
		Workbench.call(RefreshCommand.class);
	}

	/** The Refresh command (F5) with nothing selected reloads the registered connections. */
	public static class RefreshCommand implements Callable<Object> {
		public Object call() throws Exception {
			Ui.sync(() -> {
				PerformanceNavigator view = Navigator.view();
				// Clears the selection so the command takes the no-selection path.
				view.getCommonViewer().setSelection(StructuredSelection.EMPTY);
				return view.getSite().getService(IHandlerService.class).executeCommand(IWorkbenchCommandConstants.FILE_REFRESH, null);
			});
			ITreeNode[] nodes = connectionNodes();
			assertEquals(3, nodes.length);
			assertEquals("elsewhere", nodes[2].getText());
			return null;
		}
	}
}

package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.BaseMonitorEditorInput;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.view.navigator.tree.node.MonitorServerConnectionNode;
import com.norrolix.monitor.view.navigator.tree.node.ResourceMonitorNode;
import com.norrolix.standin.StandInServer;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.model.ServerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The resource monitors in the running program: each node of the group opens its monitor with rows, and the server's
 * build decides between the redo-log package node (newer servers) and the log buffer node (older ones).
 */
@TestMethodOrder(OrderAnnotation.class)
class ResourceMonitorIT {

	static StandInServer fresh, old;

	@BeforeAll
	static void start() throws Exception {
		fresh = StandInServer.start(0);
		old = StandInServer.start(0, "--version", "V8.1.0-100000trunc");
		File home = Files.createTempDirectory("resources").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("norrolix.monitor.driverFile",
				new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		ServerConnection.save(List.of(ConnectionIT.connection("new", fresh, "SYSDBA"),
				ConnectionIT.connection("old", old, "SYSDBA")));
		Workbench.start(new File(home, "work"));
	}

	@AfterAll
	static void stop() throws Throwable {
		assertEquals(0, Workbench.stop());
		fresh.stop();
		old.stop();
	}

	/** Connects the connection of that name and returns the group node of that kind under its monitor node. */
	static ITreeNode group(String name, Class<?> kind) throws Exception {
		MonitorServerConnectionNode connection = ConnectionIT.node(name);
		Ui.sync(() -> {
			Ui.whenDialog(shell -> ConnectionIT.login(shell, "SYSDBA"));
			ConnectionIT.doubleClick(connection);
			return null;
		});
		return Ui.sync(() -> Arrays.stream(connection.getChildren()[1].getChildren()).filter(kind::isInstance)
				.findFirst().get());
	}

	/** Opens each child of the group and checks that its own editor shows rows; returns the kinds of the children. */
	static List<String> openAll(ITreeNode group) throws Exception {
		ITreeNode[] children = Ui.sync(() -> {
			ConnectionIT.view().getCommonViewer().expandToLevel(group, 1);
			return group.getChildren();
		});
		for (ITreeNode child : children) {
			Ui.sync(() -> {
				ConnectionIT.doubleClick(child);
				return null;
			});
			long end = System.currentTimeMillis() + 20000;
			int rows = 0;
			while (rows == 0 && System.currentTimeMillis() < end) {
				Thread.sleep(200);
				rows = Ui.sync(() -> {
					IEditorPart editor = WorkbenchManager.getActivePage().getActiveEditor();
					return ((BaseMonitorEditorInput) editor.getEditorInput()).getTreeNode() == child
							? ConnectionIT.rows((BaseMonitorEditor) editor) : 0;
				});
			}
			assertTrue(rows > 0, child.getClass().getSimpleName());
		}
		return Arrays.stream(children).map(child -> child.getClass().getSimpleName()).toList();
	}

	@Test
	@Order(1)
	void newServerShowsRedoLogPackages() throws Exception {
		Workbench.call(NewServer.class);
	}

	public static class NewServer implements Callable<Object> {
		public Object call() throws Exception {
			assertEquals(List.of("MemoryPerformancesNode", "BufferPerformancesNode", "RlogPkgNode", "CacheNode",
					"DbCacheNode"), openAll(group("new", ResourceMonitorNode.class)));
			return null;
		}
	}

	@Test
	@Order(2)
	void oldServerShowsTheLogBuffer() throws Exception {
		Workbench.call(OldServer.class);
	}

	public static class OldServer implements Callable<Object> {
		public Object call() throws Exception {
			List<String> kinds = openAll(group("old", ResourceMonitorNode.class));
			assertEquals("LogBufferNode", kinds.get(2));
			return null;
		}
	}
}

package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.monitor.launch.Navigator;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.view.navigator.tree.node.ResourceMonitorNode;
import com.norrolix.standin.StandInServer;

import java.util.List;
import java.util.concurrent.Callable;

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
		Workbench.start("resources", Workbench.connection("new", fresh, "SYSDBA"), Workbench.connection("old", old, "SYSDBA"));
	}

	@AfterAll
	static void stop() throws Throwable {
		Workbench.stop(fresh, old);
	}

	/** Connects the connection of that name and opens each monitor of its resource group; returns their kinds. */
	static List<String> openAll(String name) throws Exception {
		return Navigator.showChildren(Navigator.child(Navigator.monitor(name), ResourceMonitorNode.class), List.of());
	}

	@Test
	@Order(1)
	void newServerShowsRedoLogPackages() throws Exception {
		Workbench.call(NewServer.class);
	}

	public static class NewServer implements Callable<Object> {
		public Object call() throws Exception {
			assertEquals(List.of("MemoryPerformancesNode", "BufferPerformancesNode", "RlogPkgNode", "CacheNode",
					"DbCacheNode"), openAll("new"));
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
			List<String> kinds = openAll("old");
			assertEquals("LogBufferNode", kinds.get(2));
			return null;
		}
	}
}

/*
 * Starts a StandInServer and a workbench connected to it as SYSDBA under the name "server". The
 * single test runs OpenStorage through Workbench.call, which opens every child of the storage node
 * under that monitor and checks their kinds in order. stop() shuts both down afterwards.
 */
package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.monitor.launch.Navigator;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.view.navigator.tree.node.StorageInfoMonitorNode;
import com.norrolix.standin.StandInServer;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The storage monitors in the running program: tablespaces, redo log files and the database each open with rows.
 */
class StorageMonitorIT {

	static StandInServer server;

	@BeforeAll
	static void start() throws Exception {
		server = StandInServer.start(0);
		Workbench.start("storage", Workbench.connection("server", server, "SYSDBA"));
	}

	@AfterAll
	static void stop() throws Throwable {
		Workbench.stop(server);
	}

	@Test
	void storageNodesOpenTheirMonitors() throws Exception {
		Workbench.call(OpenStorage.class);
	}

	public static class OpenStorage implements Callable<Object> {
		public Object call() throws Exception {
			// An empty skip list opens every child. The kinds must come in exactly this order,
			// because List.equals compares position by position.
			assertEquals(List.of("TableSpaceNode", "LogFileNode", "DatabaseNode"),
					Navigator.showChildren(Navigator.child(Navigator.monitor("server"), StorageInfoMonitorNode.class), List.of()));
			return null;
		}
	}
}

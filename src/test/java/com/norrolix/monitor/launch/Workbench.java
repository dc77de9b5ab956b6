package com.norrolix.monitor.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.standin.StandInServer;
import com.norrolix.tool.model.ServerConnection;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;

/**
 * Runs the program in the test JVM as its launcher does (Equinox, the plug-in, its bundles and the application),
 * with the test classes as a fragment of the plug-in, and runs steps inside it: a step is a Callable class of the
 * test classes, loaded through the plug-in, so that it sees the same classes as the program. JUnit's packages are
 * delegated to the test's class loader, so steps use its assertions.
 */
public final class Workbench {

	private static Thread thread;

	private static volatile Object result;

	private static volatile Throwable failure;

	/**
	 * Starts the program once; the plug-in, its bundles and the test classes come from the module's target folder
	 * (or the folders the properties norrolix.test.plugin, .bundles and .classes name).
	 */
	private static synchronized void start(File work) throws Exception {
		if (thread != null) {
			return;
		}
		Map<String, String> props = new HashMap<String, String>();
		props.put("org.osgi.framework.bootdelegation", "org.junit.*,org.opentest4j.*,org.apiguardian.*");
		props.put("osgi.parentClassloader", "app");
		thread = new Thread(() -> {
			try {
				result = Launcher.run(new File(System.getProperty("norrolix.test.plugin", "target/classes")),
						new File(System.getProperty("norrolix.test.bundles", "target/bundles")), work, props,
						new File(System.getProperty("norrolix.test.classes", "target/test-classes")));
			} catch (Throwable t) {
				failure = t;
			}
		}, "workbench");
		thread.start();
		while (thread.isAlive() && !EclipseStarter.isRunning()) {
			Thread.sleep(100);
		}
		call(Ui.WaitForWindow.class);
	}

	/**
	 * Starts the program in a new temporary home (its name starting with the prefix) whose registered connections are
	 * these, with the stand-in's driver as the database driver.
	 */
	public static void start(String home, ServerConnection... connections) throws Exception {
		File dir = Files.createTempDirectory(home).toFile();
		System.setProperty("user.home", dir.getPath());
		System.setProperty("norrolix.monitor.driverFile",
				new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		ServerConnection.save(List.of(connections));
		start(new File(dir, "work"));
	}

	/** A registered connection of that name to the stand-in server, logging in as the user. */
	public static ServerConnection connection(String name, StandInServer server, String user) {
		return new ServerConnection(name, null, "127.0.0.1", server.getPort(), user, null, 0, false, false, null, null);
	}

	/** A new JDBC connection of SYSDBA to the stand-in server, outside the program (another client). */
	public static Connection client(StandInServer server) throws SQLException {
		return DriverManager.getConnection("jdbc:norrolix://127.0.0.1:" + server.getPort(), "SYSDBA", "SYSDBA");
	}

	/** Runs the step inside the program and returns what it returns. */
	@SuppressWarnings("unchecked")
	public static <T> T call(Class<? extends Callable<T>> step) throws Exception {
		for (Bundle bundle : EclipseStarter.getSystemBundleContext().getBundles()) {
			if ("com.norrolix.monitor".equals(bundle.getSymbolicName())) {
				return ((Callable<T>) bundle.loadClass(step.getName()).getDeclaredConstructor().newInstance()).call();
			}
		}
		throw new IllegalStateException("the plug-in is not installed");
	}

	/**
	 * Closes the workbench as a user closing its window would, checks that the application returned 0, then stops the
	 * stand-in servers.
	 */
	public static void stop(StandInServer... servers) throws Throwable {
		call(Ui.CloseWorkbench.class);
		thread.join(60000);
		if (failure != null) {
			throw failure;
		}
		assertEquals(0, result);
		for (StandInServer server : servers) {
			server.stop();
		}
	}
}

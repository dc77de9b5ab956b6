package com.norrolix.monitor.launch;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts Equinox in-process with every bundle of the folder "bundles" beside this jar, plus this jar, and runs the
 * application com.norrolix.monitor.application. Exits with the application's code (0 only when it returned 0).
 * Any -Dosgi.* or -Declipse.* property given to the JVM overrides the defaults set here.
 */
public class Launcher {

	private static final Map<String, String> START_LEVELS = Map.of("org.eclipse.equinox.common", "@2:start",
			"org.apache.felix.scr", "@2:start", "org.eclipse.equinox.event", "@2:start", "org.eclipse.core.runtime",
			"@4:start");

	public static void main(String[] args) throws Exception {
		File self = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File work = new File(System.getProperty("user.home"), ".norrolix/monitor");
		Object result = run(self, new File(self.getParentFile(), "bundles"), work, new HashMap<String, String>());
		System.exit(Integer.valueOf(0).equals(result) ? 0 : 1);
	}

	/**
	 * Runs the application on this thread with the plug-in (a jar or a folder), the bundles of the folder, and the
	 * extra bundles (e.g. a test fragment) and framework properties given; returns the application's result.
	 */
	public static Object run(File plugin, File bundlesDir, File work, Map<String, String> props, File... extraBundles)
			throws Exception {
		StringBuilder bundles = new StringBuilder("reference:" + plugin.toURI());
		for (File extra : extraBundles) {
			bundles.append(",reference:").append(extra.toURI());
		}
		for (File jar : bundlesDir.listFiles((d, n) -> n.endsWith(".jar"))) {
			String name = symbolicName(jar);
			if (name == null || name.equals("org.eclipse.osgi")) {
				continue;
			}
			bundles.append(",reference:").append(jar.toURI()).append(START_LEVELS.getOrDefault(name, ""));
		}
		props.put("osgi.install.area", work.toURI().toString());
		props.put("osgi.configuration.area", new File(work, "configuration").toURI().toString());
		props.put("osgi.instance.area", new File(work, "workspace").toURI().toString());
		props.put("osgi.user.area", new File(work, "user").toURI().toString());
		props.put("osgi.bundles", bundles.toString());
		props.put("osgi.bundles.defaultStartLevel", "4");
		props.put("osgi.clean", "true");
		props.put("eclipse.application", "com.norrolix.monitor.application");
		props.put("eclipse.ignoreApp", "false");
		props.put("osgi.noShutdown", "false");
		props.put("eclipse.consoleLog", "true");
		System.getProperties().forEach((k, v) -> {
			if (k.toString().startsWith("osgi.") || k.toString().startsWith("eclipse.")) {
				props.put(k.toString(), v.toString());
			}
		});
		System.setProperty("org.eclipse.swt.internal.SessionManagerDBus.disable", "true");
		EclipseStarter.setInitialProperties(props);
		return EclipseStarter.run(new String[] { "-clearPersistedState" }, null);
	}

	private static String symbolicName(File jar) throws Exception {
		try (JarFile file = new JarFile(jar)) {
			String name = file.getManifest() == null ? null
					: file.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
			return name == null ? null : name.split(";")[0].trim();
		}
	}
}

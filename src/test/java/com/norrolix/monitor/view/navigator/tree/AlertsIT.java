package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.action.StartPerformanceAction;
import com.norrolix.monitor.action.StopPerformanceAction;
import com.norrolix.monitor.editor.AlterEditor;
import com.norrolix.monitor.editor.AlterForm;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.view.navigator.tree.node.AlertConfigNode;
import com.norrolix.monitor.view.navigator.tree.node.MonitorServerConnectionNode;
import com.norrolix.standin.StandInServer;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.model.ServerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The alert settings of a connection in the running program: an index added and saved comes back in the reopened
 * editor, and Start and Stop collect its samples into the server's folder.
 */
class AlertsIT {

	static StandInServer server;

	@BeforeAll
	static void start() throws Exception {
		server = StandInServer.start(0);
		File home = Files.createTempDirectory("alerts").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("norrolix.monitor.driverFile",
				new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		ServerConnection.save(List.of(ConnectionIT.connection("plain", server, "SYSDBA")));
		Workbench.start(new File(home, "work"));
	}

	@AfterAll
	static void stop() throws Throwable {
		assertEquals(0, Workbench.stop());
		server.stop();
	}

	@Test
	void savedSettingsComeBackAndCollectionWritesSamples() throws Exception {
		Workbench.call(Alerts.class);
	}

	/** Opens the alert settings of the connection through its node. */
	static AlterForm open(MonitorServerConnectionNode node) {
		ConnectionIT.doubleClick(Arrays.stream(node.getChildren()).filter(AlertConfigNode.class::isInstance).findFirst().get());
		return (AlterForm) ((AlterEditor) WorkbenchManager.getActivePage().getActiveEditor()).getForm();
	}

	static void run(AlterForm form, Class<?> action) {
		for (IContributionItem item : form.toolBarMgr.getItems()) {
			if (item instanceof ActionContributionItem && action.isInstance(((ActionContributionItem) item).getAction())) {
				((ActionContributionItem) item).getAction().run();
			}
		}
	}

	public static class Alerts implements Callable<Object> {
		public Object call() throws Exception {
			MonitorServerConnectionNode node = ConnectionIT.node("plain");
			Ui.sync(() -> {
				Ui.whenDialog(shell -> ConnectionIT.login(shell, "SYSDBA"));
				ConnectionIT.doubleClick(node);
				AlterForm form = open(node);
				Composite indexes = (Composite) ((TabFolder) Ui.find(form, TabFolder.class)).getItem(0).getControl();
				Ui.whenDialog(dialog -> {
					TreeItem sessions = ((Tree) Ui.find(dialog, Tree.class)).getItem(0).getItem(0);
					sessions.setChecked(true);
					Ui.press(dialog, IDialogConstants.OK_LABEL);
				});
				Ui.press(indexes, Messages.getMessage("button.add"));
				Ui.whenDialog(dialog -> Ui.press(dialog, IDialogConstants.OK_LABEL));
				Ui.press(indexes, Messages.getMessage("button.save"));
				WorkbenchManager.getActivePage().closeAllEditors(false);

				form = open(node);
				assertEquals(1, ((Table) Ui.find(form, Table.class)).getItemCount());
				run(form, StartPerformanceAction.class);
				assertTrue(form.getPerformanceCollector().isRunning());
				File serverDir = new File(System.getProperty("user.home"),
						".norrolix/monitor/performance/127.0.0.1_" + node.getSession().getPort());
				Ui.waitUntil(() -> serverDir.listFiles(File::isDirectory).length == 1
						&& serverDir.listFiles(File::isDirectory)[0].list().length == 1);
				run(form, StopPerformanceAction.class);
				assertFalse(form.getPerformanceCollector().isRunning());
				String[] samples = serverDir.listFiles(File::isDirectory)[0].list();
				assertTrue(samples[0].endsWith(".txt"), samples[0]);
				return null;
			});
			return null;
		}
	}
}

package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.action.StartPerformanceAction;
import com.norrolix.monitor.action.StopPerformanceAction;
import com.norrolix.monitor.editor.AlterForm;
import com.norrolix.monitor.editor.FormShell;
import com.norrolix.monitor.launch.Navigator;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.view.navigator.tree.node.AlertConfigNode;
import com.norrolix.monitor.view.navigator.tree.node.MonitorServerConnectionNode;
import com.norrolix.standin.StandInServer;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.util.concurrent.Callable;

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
		Workbench.start("alerts", Workbench.connection("plain", server, "SYSDBA"));
	}

	@AfterAll
	static void stop() throws Throwable {
		Workbench.stop(server);
	}

	@Test
	void savedSettingsComeBackAndCollectionWritesSamples() throws Exception {
		Workbench.call(Alerts.class);
	}

	/** Opens the alert settings of the connection through its node. */
	static AlterForm open(MonitorServerConnectionNode node) throws Exception {
		return (AlterForm) Navigator.open(Navigator.child(node, AlertConfigNode.class)).getForm();
	}

	public static class Alerts implements Callable<Object> {
		public Object call() throws Exception {
			MonitorServerConnectionNode node = Navigator.connect("plain");
			Ui.sync(() -> {
				AlterForm form = open(node);
				// The first tab's control is the composite holding the buttons that Ui.press finds
				// by their labels.
				Composite indexes = (Composite) ((TabFolder) Ui.find(form, TabFolder.class)).getItem(0).getControl();
				// Set up before Add is pressed: in the dialog that Add opens, the first child of
				// the tree's first item is checked, then OK is pressed.
				Ui.whenDialog(dialog -> {
					TreeItem sessions = ((Tree) Ui.find(dialog, Tree.class)).getItem(0).getItem(0);
					sessions.setChecked(true);
					Ui.press(dialog, IDialogConstants.OK_LABEL);
				});
				Ui.press(indexes, Messages.getMessage("button.add"));
				// Answers OK to the dialog that Save opens, set up before Save is pressed.
				Ui.whenDialog(dialog -> Ui.press(dialog, IDialogConstants.OK_LABEL));
				Ui.press(indexes, Messages.getMessage("button.save"));
				// false closes the editors without asking to save, so the reopened form can show
				// only what Save stored.
				WorkbenchManager.getActivePage().closeAllEditors(false);

				form = open(node);
				// One row, the index checked above.
				assertEquals(1, ((Table) Ui.find(form, Table.class)).getItemCount());
				FormShell.action(form, StartPerformanceAction.class).run();
				assertTrue(form.getPerformanceCollector().isRunning());
				File serverDir = new File(System.getProperty("user.home"),
						".norrolix/monitor/performance/127.0.0.1_" + node.getSession().getPort());
				// Collection counts as working once the server's folder holds exactly one
				// subfolder with exactly one file in it.
				Ui.waitUntil(() -> serverDir.listFiles(File::isDirectory).length == 1
						&& serverDir.listFiles(File::isDirectory)[0].list().length == 1);
				FormShell.action(form, StopPerformanceAction.class).run();
				assertFalse(form.getPerformanceCollector().isRunning());
				// Listed again after Stop; the first file name must end in .txt.
				String[] samples = serverDir.listFiles(File::isDirectory)[0].list();
				assertTrue(samples[0].endsWith(".txt"), samples[0]);
				return null;
			});
			return null;
		}
	}
}

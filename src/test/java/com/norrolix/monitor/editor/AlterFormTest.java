/*
 * Drives the performance alert form in the SWT shell FormShell provides. Indexes are added through
 * the Add dialog, limits are edited through the table viewer's private modify method, and settings
 * are saved and then loaded into a new form. Before each form is made, user.home points at a new
 * temporary directory, where the mail test later finds the collected samples. The mail test runs a
 * collection against a local GreenMail SMTP server and waits until the log, the pop-up and the
 * mailbox show both alerts. The collector is stopped after every test.
 */
package com.norrolix.monitor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.AlertDialog;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.model.Index;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.tool.text.SqlTextViewer;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The alert settings of a stand-in server: indexes and limits saved and loaded again, the form's limit checks, and a
 * collection run whose crossed limit raises the pop-up and mails the alert to a local SMTP server.
 */
class AlterFormTest extends FormShell {

	/**
	 * Temporary home of the current test; the samples of a collection run are read from under it.
	 */
	File home;

	/**
	 * The form under test. It is replaced when a test checks what a new form loads, and its
	 * collector is stopped in close.
	 */
	AlterForm form;

	@BeforeEach
	void open() throws Exception {
		home = Files.createTempDirectory("alerts").toFile();
		// Set before newForm, so anything the form reads or writes under user.home uses this
		// test's directory.
		System.setProperty("user.home", home.getPath());
		form = newForm();
	}

	AlterForm newForm() {
		// Built for a MonitorObject of that name through FormShell.show, which also lays out the
		// shell.
		return show(parent -> new AlterForm(parent, new MonitorObject("Performance Alerts")));
	}

	@AfterEach
	void close() throws Exception {
		// JUnit runs this before FormShell's teardown disposes the shell and closes the database,
		// so collection stops first.
		form.getPerformanceCollector().stop();
	}

	CommonTableViewer indexTable(AlterForm form) throws Exception {
		return Ui.field(form, "indexTableViewer");
	}

	List<Index> indexes(AlterForm form) throws Exception {
		// The table's elements are Index objects, returned in table order.
		return Arrays.stream(indexTable(form).getElements()).map(Index.class::cast).toList();
	}

	/** Edits a limit cell (2 lower, 3 upper) as the cell editor hands its text to the table. */
	void edit(Index index, int column, String text) throws Exception {
		// Calls the viewer's private modify by reflection, as a cell editor would, so the form's
		// limit check runs without an editor widget. The text is passed as typed, not parsed.
		Method modify = CommonTableViewer.class.getDeclaredMethod("modify", Object.class, int.class, Object.class);
		modify.setAccessible(true);
		modify.invoke(indexTable(form), index, column, text);
	}

	/** Adds the indexes of these names through the Add button's dialog. */
	void add(String... names) {
		Set<String> wanted = Set.of(names);
		// Registered before Add is pressed, because the dialog opens inside that press.
		Ui.whenDialog(dialog -> {
			for (TreeItem category : ((Tree) Ui.find(dialog, Tree.class)).getItems()) {
				for (TreeItem index : category.getItems()) {
					// Every item is set, checked or not, so only the named indexes end up chosen.
					// Items match on their shown text, which is why callers pass name(...).
					index.setChecked(wanted.contains(index.getText(0)));
				}
			}
			Ui.press(dialog, IDialogConstants.OK_LABEL);
		});
		Ui.press(tab(0), Messages.getMessage("button.add"));
	}

	Composite tab(int index) {
		// Tab 0 holds the index table and its buttons, tab 1 the alert options.
		return (Composite) ((TabFolder) Ui.find(form, TabFolder.class)).getItem(index).getControl();
	}

	static String name(String index) {
		// The shown name of an index from the message bundle, as the Add dialog's tree lists it.
		return Messages.getMessage("index." + index + ".name");
	}

	@Test
	void savedIndexesAndLimitsComeBackInANewForm() throws Exception {
		add(name("SESSION_COUNT"), name("CPU_USAGE"));
		edit(indexes(form).get(0), 2, "2");
		// Answers OK to the dialog that Save raises.
		Ui.whenDialog(dialog -> Ui.press(dialog, IDialogConstants.OK_LABEL));
		Ui.press(tab(0), Messages.getMessage("button.save"));
		// Disposing this form and building a new one means the indexes come only from what Save
		// stored.
		form.dispose();
		form = newForm();
		List<Index> loaded = indexes(form);
		assertEquals(List.of("SESSION_COUNT", "CPU_USAGE"), loaded.stream().map(Index::getName).toList());
		assertEquals(2, loaded.get(0).getLowerLimit());
		// The upper limit of SESSION_COUNT was not edited, so 100 is what the form gave it.
		assertEquals(100, loaded.get(0).getUpperLimit());
		// CPU_USAGE never got a lower limit, so none comes back.
		assertFalse(loaded.get(1).hasLowerLimit());
	}

	@Test
	void aLowerLimitAboveTheUpperLimitIsRefused() throws Exception {
		add(name("THREAD_COUNT"));
		Index index = indexes(form).get(0);
		// A one-slot array, so the dialog handler's lambda can hand back the title.
		String[] shown = new String[1];
		Ui.whenDialog(dialog -> {
			shown[0] = dialog.getText();
			Ui.press(dialog, IDialogConstants.OK_LABEL);
		});
		// 501 is above THREAD_COUNT's upper limit. The edit is refused with an error dialog, and
		// the lower limit stays unset.
		edit(index, 2, "501");
		assertEquals(Messages.getMessage("dialog.title.error"), shown[0]);
		assertFalse(index.hasLowerLimit());
	}

	@Test
	void aCrossedLimitRaisesThePopupAndMailsTheAlert() throws Exception {
		// A local SMTP server on a free port, with the account the form's e-mail settings log in
		// with.
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		mail.setUser("monitor@localhost", "monitor", "secret");
		try {
			add(name("MEMORY_USED"), name("THREAD_COUNT"));
			for (Index index : indexes(form)) {
				// An upper limit of 1 on both indexes, which the test expects every sample of
				// either index to exceed.
				edit(index, 3, "1");
			}
			// No net send address, SMTP at the local server, and pop-up and e-mail alerts ticked.
			alertBy("", "127.0.0.1:" + mail.getSmtp().getPort(), "pop", "email");
			// Answers Yes to the question that Start raises.
			Ui.whenDialog(dialog -> Ui.press(dialog, IDialogConstants.YES_LABEL));
			form.startPerformanceAction.run();
			assertTrue(form.getPerformanceCollector().isRunning());

			String mailed = Messages.getMessage("message.performanceAlter.mail", "dba@localhost");
			String popped = Messages.getMessage("message.performanceAlter.dialog");
			StyledText log = ((SqlTextViewer) Ui.field(form, "messageViewer")).getTextWidget();
			// Waits until the pop-up is open and the log holds each message twice. Split with
			// limit -1 gives n + 1 pieces for n matches, even at the end of the text, so length 3
			// means two: one per alert.
			Ui.waitUntil(() -> alertShell() != null && log.getText().split(mailed, -1).length == 3
					&& log.getText().split(popped, -1).length == 3);
			// The pop-up's shell carries its AlertDialog as data, which is how alertShell finds
			// it.
			AlertDialog popup = (AlertDialog) alertShell().getData();
			assertEquals(2, popup.getAlertTable().getElementCount(), "both alerts of the sample, each once");
			MimeMessage received = mail.getReceivedMessages()[0];
			// The two mails may arrive in either order, so the one whose subject ends in
			// MEMORY_USED is picked.
			if (!received.getSubject().endsWith("MEMORY_USED")) {
				received = mail.getReceivedMessages()[1];
			}
			assertEquals("dba@localhost", received.getAllRecipients()[0].toString());
			assertTrue(received.getSubject().endsWith("MEMORY_USED"), received.getSubject());
			assertTrue(((String) received.getContent()).contains(Messages.getMessage("performanceConfig.alter.mail.upperlimit", 1.0)));

			form.stopPerformanceAction.run();
			assertFalse(form.getPerformanceCollector().isRunning());
			// Samples go under .norrolix/monitor/performance in a folder named IP_port for the
			// server, with a directory per run. The first run's MEMORY_USED.txt is read.
			File[] runs = new File(home, ".norrolix/monitor/performance/127.0.0.1_" + db.server.getPort()).listFiles(File::isDirectory);
			List<String> samples = Files.readAllLines(new File(runs[0], "MEMORY_USED.txt").toPath());
			// Each sample line is a whole number, a tab, then a decimal value.
			assertTrue(samples.get(0).matches("\\d+\t\\d+\\.\\d+"), samples.get(0));
			// Closes the pop-up shell before the test ends.
			alertShell().close();
		} finally {
			// In finally, so the SMTP server stops even when an assertion fails.
			mail.stop();
		}
	}

	/**
	 * Ticks the alert options of those keys (pop, msg, email) on the alert tab and fills its fields: the net send
	 * address, then the e-mail fields with this SMTP server.
	 */
	List<Text> alertBy(String ip, String smtp, String... options) {
		// The alert options and their fields are on the second tab.
		Composite alerts = tab(1);
		for (Control option : alerts.getChildren()) {
			// A button is ticked when its label is the message of any given key. The Selection
			// event is sent by hand because SWT's setSelection does not notify listeners.
			if (option instanceof Button && Arrays.stream(options).map(key -> Messages.getMessage("dialog.alertconfig.checkbutton." + key))
					.anyMatch(((Button) option).getText()::equals)) {
				((Button) option).setSelection(true);
				option.notifyListeners(SWT.Selection, new Event());
			}
		}
		// Filled by position: net send address, recipient, sender, user, password, then SMTP
		// host:port. They are returned so a test can change one later.
		List<Text> fields = Ui.texts(alerts);
		String[] values = { ip, "dba@localhost", "monitor@localhost", "monitor", "secret", smtp };
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
		return fields;
	}

	@Test
	void anEditedNetSendAddressIsOfferedBesideEmail() throws Exception {
		add(name("THREAD_COUNT"));
		List<Text> fields = alertBy("alpha", "localhost:25", "msg", "email");
		Ui.whenDialog(dialog -> Ui.press(dialog, IDialogConstants.OK_LABEL));
		Ui.press(tab(1), Messages.getMessage("button.save"));
		// Saved as alpha and now shown as beta without saving. Start must then ask a question,
		// which is answered No.
		fields.get(0).setText("beta");
		String[] asked = new String[1];
		Ui.whenDialog(dialog -> {
			asked[0] = dialog.getText();
			Ui.press(dialog, IDialogConstants.NO_LABEL);
		});
		form.startPerformanceAction.run();
		assertEquals(Messages.getMessage("dialog.title.question"), asked[0]);
	}

	/**
	 * The first open shell whose data is an AlertDialog, or null while there is none.
	 */
	static Shell alertShell() {
		// Searches all shells of the display, not just the test's own.
		for (Shell shell : Display.getDefault().getShells()) {
			if (shell.getData() instanceof AlertDialog) {
				return shell;
			}
		}
		return null;
	}
}

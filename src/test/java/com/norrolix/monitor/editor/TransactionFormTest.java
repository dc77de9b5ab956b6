/*
 * Checks the transaction monitor while one client holds a row lock that another client waits for.
 * Setup creates table T and opens the holder with an uncommitted update. It then opens the waiter
 * and starts the waiter's blocked update on another thread. Finally it refreshes the form until
 * two transactions show, and both clients are closed after each test. Tests select a transaction
 * by id and read the dialogs opened by the toolbar actions.
 */
package com.norrolix.monitor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.model.Transaction;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Transaction monitor in a shell while one client holds a row lock that another one waits for, and the dialogs
 * of a selected transaction: its locks, whom it waits for, its wait history with the top waits, its commands.
 */
class TransactionFormTest extends FormShell {

	Session holder, waiter;

	/**
	 * The two clients' session ids as text, compared with value 1 of the form's rows.
	 */
	String held, waiting;

	/**
	 * The waiter's update, which finishes only once the holder commits.
	 */
	CompletableFuture<Void> blocked;

	TransactionForm form;

	@BeforeEach
	void open() throws Exception {
		db.execute("CREATE TABLE T(ID INT PRIMARY KEY, V INT)", "INSERT INTO T VALUES (1, 1)");
		// The holder's uncommitted update keeps the row locked.
		holder = client("UPDATE T SET V = 2 WHERE ID = 1");
		waiter = client("SET LOCK_TIMEOUT 20000");
		held = SessionFormTest.sessionId(holder);
		waiting = SessionFormTest.sessionId(waiter);
		// Started asynchronously because the update blocks on the holder's row lock.
		blocked = CompletableFuture.runAsync(() -> {
			try (Statement st = waiter.getConnection().createStatement()) {
				st.execute("UPDATE T SET V = 3 WHERE ID = 1");
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		});
		form = show(parent -> new TransactionForm(parent, new Transaction("Transactions")));
		// Waits for both transactions before any test starts.
		refresh(form, () -> ids(form).size() == 2);
	}

	@AfterEach
	void close() throws Exception {
		holder.close();
		waiter.close();
	}

	/** A client without auto-commit that ran the statement. */
	Session client(String sql) throws Exception {
		Session client = db.connect("SYSDBA", "SYSDBA");
		// Without auto-commit, the statement's locks stay held after this method returns.
		client.getConnection().setAutoCommit(false);
		// Closes only the statement; the session stays open for the caller.
		try (Statement st = client.getConnection().createStatement()) {
			st.execute(sql);
		}
		return client;
	}

	@Test
	void showsBothTransactionsTheLocksWhomTheWaiterWaitsForAndThePurge() {
		assertEquals(Set.of(held, waiting), ids(form));
		select(form, 1, held);
		List<SQLRow> locks = dialogRows(Ui.action(shell, "View Locks"));
		// The holder's locks are one of type TID and one of type OBJECT.
		assertEquals(List.of("TID", "OBJECT"), column(locks, 2));
		// Column 1 holds Long values, so the text id is converted before comparing.
		assertEquals(Set.of(Long.valueOf(held)), Set.copyOf(column(locks, 1)));
		select(form, 1, waiting);
		List<SQLRow> waits = dialogRows(Ui.action(shell, "View Waiting Transactions"));
		assertEquals(1, waits.size());
		// A single wait: the waiter in value 0 waits for the holder in value 1.
		assertEquals(List.of(Long.valueOf(waiting), Long.valueOf(held)),
				List.of(waits.get(0).getValue(0), waits.get(0).getValue(1)));
		List<SQLRow> purge = dialogRows(Ui.action(shell, "View Purge Status"));
		// equals also compares the boxed types, so these must be an Integer, a String and a Long
		// exactly.
		assertEquals(List.of(0, "N", 0L), Arrays.asList(purge.get(0).getValues()));
	}

	@Test
	void viewTransactionOfAnotherTransactionShowsThatTransactionAlone() {
		// Narrowing first to the holder and then to the waiter shows that the second filter
		// replaces the first instead of adding to it.
		form.setTrxFilter(held);
		Ui.waitUntil(() -> ids(form).size() == 1);
		form.setTrxFilter(waiting);
		Ui.waitUntil(() -> ids(form).equals(Set.of(waiting)));
		assertEquals(Set.of(waiting), ids(form));
	}

	@Test
	void endedWaitIsInTheWaitHistoryAndItsCommandInTheCommandHistory() throws Exception {
		Thread.sleep(300); // the server looks for waits every 100 ms
		holder.getConnection().commit();
		// Rethrows, wrapped, any failure of the waiter's update.
		blocked.get();
		// Gives the server time to record the ended wait.
		Thread.sleep(300);
		select(form, 1, waiting);
		List<SQLRow> waits = dialogRows(Ui.action(shell, "View Wait History"));
		assertEquals(List.of("TID " + held), column(waits, 1));
		// The recorded wait time in value 3 is a positive Long.
		assertTrue((Long) waits.get(0).getValue(3) > 0);
		List<SQLRow> commands = dialogRows(Ui.action(shell, "View Command History"));
		assertEquals(List.of("UPDATE T SET V = 3 WHERE ID = 1"), column(commands, 6));
	}

	@Test
	void topWaitsByFrequencyKeepTheMostFrequentWaitObjectAndRefuseNoCount() throws Exception {
		// Four waits: TID 90 three times (5, 7 and 6) and TID 91 once (50). Ranked by time TID 91
		// would lead, while ranked by frequency TID 90 does.
		db.execute("INSERT INTO SYS.V$WAIT_HISTORY(TRX_ID, WAIT_OBJECT, WAIT_TIME) VALUES (" + waiting + ", 'TID 90', 5), ("
				+ waiting + ", 'TID 91', 50), (" + waiting + ", 'TID 90', 7), (" + waiting + ", 'TID 90', 6)");
		select(form, 1, waiting);
		List<String> errors = new ArrayList<String>();
		// The callback works inside the history dialog: the statistics dialog's answer is queued
		// first, then the table's first menu action opens it.
		List<SQLRow> top = dialogRows(Ui.action(shell, "View Wait History"), history -> {
			Ui.whenDialog(stat -> {
				Button byFrequency = Ui.all(stat, Button.class).stream()
						.filter(b -> b.getText().equals(Messages.getMessage("dialog.waitingstat.statitem.topfre"))).findFirst().get();
				byFrequency.setSelection(true);
				// setSelection sends no event, so Selection is sent by hand for the dialog to
				// switch to ranking by frequency.
				byFrequency.notifyListeners(SWT.Selection, new Event());
				Text count = Ui.texts(stat).get(0);
				// Each bad count, 0 and then empty, brings up an error dialog; its answer is
				// queued before OK is pressed, records the dialog's non-empty labels and closes
				// it.
				for (String n : List.of("0", "")) {
					Ui.whenDialog(error -> {
						Ui.all(error, Label.class).stream().filter(l -> !l.getText().isEmpty()).forEach(l -> errors.add(l.getText()));
						Ui.press(error, IDialogConstants.OK_LABEL);
					});
					count.setText(n);
					Ui.press(stat, IDialogConstants.OK_LABEL);
				}
				// A count of 2 is accepted and closes the statistics dialog.
				count.setText("2");
				Ui.press(stat, IDialogConstants.OK_LABEL);
			});
			Menu menu = history.tableViewer.getTable().getMenu();
			// Sending Show lets a menu manager fill in its items before the first one is read.
			menu.notifyListeners(SWT.Show, new Event());
			((ActionContributionItem) menu.getItems()[0].getData()).getAction().run();
		});
		// The errors arrive in the order they were entered: the zero count first, then the empty
		// one.
		assertEquals(List.of(Messages.getMessage("dialog.sqlnodestat.error.toptime.lesszero"),
				Messages.getMessage("dialog.sqlnodestat.error.toptime.isempty")), errors);
		// With a count of 2 the result holds two rows, both for TID 90, the most frequent wait
		// object.
		assertEquals(List.of("TID 90", "TID 90"), column(top, 1));
	}
}

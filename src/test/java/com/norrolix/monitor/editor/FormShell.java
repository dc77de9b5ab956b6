package com.norrolix.monitor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dialog.BaseMonitorDialog;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.table.DataItem;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the plain tests of a monitor form: each test has a stand-in server and an open shell of 1000 x 700 that the
 * form fills, both closed after it. The static helpers read what a form's table shows, and make a deadlock for the
 * error histories (the running program's tests use them too).
 */
public abstract class FormShell {

	StandInDatabase db;

	Shell shell;

	@BeforeEach
	void startStandIn() throws Exception {
		db = StandInDatabase.start();
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 700);
		shell.open();
	}

	@AfterEach
	void stopStandIn() throws Exception {
		shell.dispose();
		db.close();
	}

	/** Makes the form in the shell and lays it out. */
	<T extends BaseMonitorForm> T show(Function<Shell, T> form) {
		T shown = form.apply(shell);
		shell.layout();
		return shown;
	}

	/** Makes the form in the shell, refreshes it and waits until its table shows rows. */
	<T extends BaseMonitorForm> T open(Function<Shell, T> form) {
		T opened = show(form);
		refresh(opened, () -> rows(opened).size() > 0);
		return opened;
	}

	/** Refreshes the form and waits until the condition holds, at most 20 s. */
	static void refresh(BaseMonitorForm form, BooleanSupplier until) {
		form.refresh();
		Ui.waitUntil(until);
	}

	/** The rows the form's table shows (site header rows left out). */
	public static List<SQLRow> rows(BaseMonitorForm form) {
		return Arrays.stream(form.getContentTableViewer().getTableViewer().getElements())
				.map(item -> ((DataItem) item).getRow()).toList();
	}

	/** The rows of the form's detail table. */
	static List<SQLRow> details(BaseMonitorForm form) {
		return Arrays.stream(form.getContentTableViewer().getDetailTableViewer().getElements())
				.map(item -> item instanceof DataItem ? ((DataItem) item).getRow() : (SQLRow) item).toList();
	}

	/** Value i of each row the form's table shows. */
	static List<Object> column(BaseMonitorForm form, int i) {
		return column(rows(form), i);
	}

	static List<Object> column(List<SQLRow> rows, int i) {
		return rows.stream().map(row -> row.getValue(i)).toList();
	}

	/** Value 1 of each row the form's table shows, as text: the ids of its sessions, transactions or threads. */
	public static Set<String> ids(BaseMonitorForm form) {
		return column(form, 1).stream().map(String::valueOf).collect(Collectors.toSet());
	}

	/** Selects the first row of the form's table whose value i, as text, is the value. */
	public static void select(BaseMonitorForm form, int i, String value) {
		Object[] items = form.getContentTableViewer().getTableViewer().getElements();
		form.getContentTableViewer().getTableViewer().selectElement(Arrays.stream(items)
				.filter(item -> value.equals(String.valueOf(((DataItem) item).getRow().getValue(i)))).findFirst().get());
	}

	/** The form's toolbar action of that class. */
	public static IAction action(BaseMonitorForm form, Class<?> type) {
		for (IContributionItem item : form.toolBarMgr.getItems()) {
			if (item instanceof ActionContributionItem && type.isInstance(((ActionContributionItem) item).getAction())) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Whether the table, drawn as it paints itself once it has laid the cell out, shows green at that share (0..1) of the
	 * cell's width, halfway down.
	 */
	static boolean green(Table table, int row, int column, double share) {
		Ui.waitUntil(() -> table.getItem(row).getBounds(column).width > 0
				&& table.getItem(row).getBounds(column).x < table.getClientArea().width);
		Rectangle cell = table.getItem(row).getBounds(column);
		Image image = new Image(table.getDisplay(), table.getSize().x, table.getSize().y);
		GC gc = new GC(image);
		table.print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		RGB rgb = data.palette.getRGB(data.getPixel(cell.x + (int) (cell.width * share), table.getHeaderHeight() + cell.y + cell.height / 2));
		return rgb.equals(table.getDisplay().getSystemColor(SWT.COLOR_GREEN).getRGB());
	}

	/** Runs the action and returns the rows of the table dialog it opens, which is then closed. */
	static List<SQLRow> dialogRows(IAction action) {
		return dialogRows(action, dialog -> {
		});
	}

	/** Runs the action and returns the rows of the table dialog it opens after the answer, then closes it. */
	static List<SQLRow> dialogRows(IAction action, Consumer<BaseMonitorDialog> answer) {
		List<SQLRow> rows = new ArrayList<SQLRow>();
		Ui.whenDialog(dialog -> {
			BaseMonitorDialog shown = (BaseMonitorDialog) dialog.getData();
			try {
				answer.accept(shown);
				Arrays.stream(shown.tableViewer.getElements()).forEach(row -> rows.add((SQLRow) row));
			} finally {
				shown.close();
			}
		});
		action.run();
		return rows;
	}

	/**
	 * Makes the two clients deadlock on rows 1 and 2 of the table (columns ID and V): each updates one row, then the
	 * other's. Both transactions end rolled back; returns the statement of the one the server chose as the victim.
	 */
	public static String deadlock(Connection a, Connection b, String table) throws Exception {
		a.setAutoCommit(false);
		b.setAutoCommit(false);
		a.createStatement().executeUpdate("UPDATE " + table + " SET V = 1 WHERE ID = 1");
		b.createStatement().executeUpdate("UPDATE " + table + " SET V = 2 WHERE ID = 2");
		CompletableFuture<String> waiting = CompletableFuture
				.supplyAsync(() -> update(a, "UPDATE " + table + " SET V = 1 WHERE ID = 2"));
		Thread.sleep(500);
		String second = update(b, "UPDATE " + table + " SET V = 2 WHERE ID = 1");
		b.rollback();
		String first = waiting.get();
		a.rollback();
		return second != null ? second : first;
	}

	/** Runs the update; the statement when H2 rolled its transaction back as a deadlock's victim, else null. */
	private static String update(Connection client, String sql) {
		try {
			client.createStatement().executeUpdate(sql);
			return null;
		} catch (SQLException e) {
			assertEquals(40001, e.getErrorCode());
			return sql;
		}
	}
}

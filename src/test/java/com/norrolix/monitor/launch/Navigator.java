package com.norrolix.monitor.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.editor.BaseMonitorEditor;
import com.norrolix.monitor.editor.BaseMonitorEditorInput;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.editor.FormShell;
import com.norrolix.monitor.view.navigator.PerformanceNavigator;
import com.norrolix.monitor.view.navigator.tree.node.MonitorServerConnectionNode;
import com.norrolix.monitor.view.navigator.tree.node.PerformanceMonitorNode;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Steps on the navigator of the running program (see Workbench): its connection nodes, logging one in, the nodes
 * under it and the monitor editors they open.
 */
public final class Navigator {

	public static PerformanceNavigator view() {
		return (PerformanceNavigator) WorkbenchManager.getView(PerformanceNavigator.ID);
	}

	/** The connection node of that name, null if there is none. */
	public static MonitorServerConnectionNode node(String name) throws Exception {
		return Ui.sync(() -> {
			for (ITreeNode node : ((ITreeNode) view().getCommonViewer().getInput()).getChildren()) {
				if (node.getText().equals(name)) {
					return (MonitorServerConnectionNode) node;
				}
			}
			return null;
		});
	}

	/** Shows the node in the navigator's tree and double-clicks it, as the mouse does (on the UI thread). */
	public static void doubleClick(ITreeNode node) {
		view().getCommonViewer().expandToLevel(node, 0);
		view().getCommonViewer().setSelection(new StructuredSelection(node), true);
		Tree tree = view().getCommonViewer().getTree();
		Event event = new Event();
		event.item = tree.getSelection()[0];
		tree.notifyListeners(SWT.DefaultSelection, event);
	}

	/** Answers the login dialog with the password, then presses OK. */
	public static void login(Shell shell, String password) {
		List<Text> fields = Ui.texts(shell);
		fields.get(fields.size() - 1).setText(password);
		Ui.press(shell, IDialogConstants.OK_LABEL);
	}

	/** The connection node of that name; unless it is connected, double-clicked and logged in as SYSDBA first. */
	public static MonitorServerConnectionNode connect(String name) throws Exception {
		MonitorServerConnectionNode node = node(name);
		Ui.sync(() -> {
			if (node.getSession() == null) {
				Ui.whenDialog(shell -> login(shell, "SYSDBA"));
				doubleClick(node);
			}
			return null;
		});
		return node;
	}

	/** The performance monitor node of the connection of that name, connected first (see connect). */
	public static ITreeNode monitor(String name) throws Exception {
		return child(connect(name), PerformanceMonitorNode.class);
	}

	/** The first child of the node of that kind. */
	public static <T> T child(ITreeNode parent, Class<T> kind) throws Exception {
		return Ui.sync(() -> Arrays.stream(parent.getChildren()).filter(kind::isInstance).map(kind::cast).findFirst().get());
	}

	/** The kinds of the node's children, in tree order. */
	public static List<String> kinds(ITreeNode node) throws Exception {
		return Ui.sync(() -> Arrays.stream(node.getChildren()).map(child -> child.getClass().getSimpleName()).toList());
	}

	/** Double-clicks the node and returns the editor it opened (checked to be the node's). */
	public static BaseMonitorEditor open(ITreeNode node) throws Exception {
		BaseMonitorEditor editor = Ui.sync(() -> {
			doubleClick(node);
			return (BaseMonitorEditor) WorkbenchManager.getActivePage().getActiveEditor();
		});
		assertEquals(node, ((BaseMonitorEditorInput) editor.getEditorInput()).getTreeNode());
		return editor;
	}

	/** Opens the node's editor and checks that it shows rows within 20 s; returns the editor. */
	public static BaseMonitorEditor show(ITreeNode node) throws Exception {
		BaseMonitorEditor editor = open(node);
		assertTrue(Ui.sync(() -> {
			Ui.waitUntil(() -> rows(editor) > 0);
			return rows(editor) > 0;
		}), node.getClass().getSimpleName());
		return editor;
	}

	/** Shows the performance monitor's node of that kind of the connection of that name, connected first (see show). */
	public static BaseMonitorEditor show(String name, Class<? extends ITreeNode> kind) throws Exception {
		return show(child(monitor(name), kind));
	}

	/**
	 * Opens each child of the node but those of the skipped kinds and checks that its editor shows rows; returns the
	 * kinds of all the children.
	 */
	public static List<String> showChildren(ITreeNode parent, List<String> skipped) throws Exception {
		List<String> kinds = new ArrayList<String>();
		for (ITreeNode node : Ui.sync(() -> parent.getChildren())) {
			String kind = node.getClass().getSimpleName();
			if (!skipped.contains(kind)) {
				show(node);
			}
			kinds.add(kind);
		}
		return kinds;
	}

	/** The editor's content: its form with the tables and trees. */
	public static Composite content(BaseMonitorEditor editor) {
		return Ui.field(editor, "content");
	}

	/** The rows the tables and trees of the editor show. */
	private static int rows(BaseMonitorEditor editor) {
		return Ui.all(content(editor), Table.class).stream().mapToInt(Table::getItemCount).sum()
				+ Ui.all(content(editor), Tree.class).stream().mapToInt(Tree::getItemCount).sum();
	}

	/** Value 1 of each row the editor's monitor table shows, as text (see FormShell.ids). */
	public static Set<String> ids(BaseMonitorEditor editor) throws Exception {
		return Ui.sync(() -> FormShell.ids((BaseMonitorForm) editor.getForm()));
	}
}

package com.norrolix.monitor.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.monitor.editor.PerformanceMainEditor;
import com.norrolix.monitor.editor.SessionEditor;
import com.norrolix.monitor.editor.StatisticsEditor;
import com.norrolix.monitor.editor.StatisticsForm;
import com.norrolix.monitor.launch.Navigator;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.launch.Workbench;
import com.norrolix.monitor.view.navigator.tree.node.MonitorServerConnectionNode;
import com.norrolix.monitor.view.navigator.tree.node.PerformanceAnalyseNode;
import com.norrolix.standin.StandInServer;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.jface.viewers.StructuredSelection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The performance overview that connecting opens, its way to the Session monitor, the statistics analysis of the
 * connection's node, and the statistic-category tabs that the (MPP) statistics editor shows in the Properties view, in
 * the running program; the Window menu opens the Properties view and opens the navigator again as it was.
 */
@TestMethodOrder(OrderAnnotation.class)
class ChartsIT {

	static StandInServer server, mpp;

	@BeforeAll
	static void start() throws Exception {
		server = StandInServer.start(0);
		mpp = StandInServer.start(0, "--sites", "2");
		Workbench.start("charts", Workbench.connection("plain", server, "SYSDBA"), Workbench.connection("mpp", mpp, "SYSDBA"));
	}

	@AfterAll
	static void stop() throws Throwable {
		Workbench.stop(server, mpp);
	}

	/** The open editor of that class, null if none. */
	static IEditorPart editor(Class<?> type) {
		// getEditor(false) does not restore an editor that has not been created yet, so such
		// references give null and never match.
		for (IEditorReference ref : WorkbenchManager.getActivePage().getEditorReferences()) {
			if (type.isInstance(ref.getEditor(false))) {
				return ref.getEditor(false);
			}
		}
		return null;
	}

	@Test
	@Order(1)
	void connectingOpensTheOverviewWhoseSessionChartOpensTheSessionMonitor() throws Exception {
		Workbench.call(Overview.class);
	}

	public static class Overview implements Callable<Object> {
		public Object call() throws Exception {
			Navigator.connect("plain");
			Ui.sync(() -> {
				PerformanceMainEditor overview = (PerformanceMainEditor) editor(PerformanceMainEditor.class);
				Label sessions = Ui.field(overview.getForm(), "sessionLable");
				// Waits until the label's text has no '#' before the match below, which needs the
				// text to end in 'Maximum: 1'.
				Ui.waitUntil(() -> !sessions.getText().contains("#"));
				assertTrue(sessions.getText().matches(".*Maximum: 1"), sessions.getText());
				// The session group is found by its localized title and sent a synthetic
				// MouseDoubleClick, as a user's double-click would; the Session monitor must then
				// be the active editor.
				Ui.all(overview.getForm(), Group.class).stream()
						.filter(group -> group.getText().equals(Messages.getMessage("form.main.group.session"))).findFirst().get()
						.notifyListeners(SWT.MouseDoubleClick, new Event());
				assertTrue(WorkbenchManager.getActivePage().getActiveEditor() instanceof SessionEditor);
				return null;
			});
			return null;
		}
	}

	@Test
	@Order(2)
	void theAnalysisNodeOpensTheStatisticsCharts() throws Exception {
		Workbench.call(Statistics.class);
	}

	public static class Statistics implements Callable<Object> {
		public Object call() throws Exception {
			StatisticsEditor editor = (StatisticsEditor) Navigator.open(Navigator.child(Navigator.node("plain"),
					PerformanceAnalyseNode.class));
			Ui.sync(() -> {
				Table samples = (Table) Ui.find(editor.getForm(), Table.class);
				// Rows are awaited first; then the second column's header must be 'select
				// statements'.
				Ui.waitUntil(() -> samples.getItemCount() > 0);
				assertEquals("select statements", samples.getColumn(1).getText());
				assertTrue(editor.getForm() instanceof StatisticsForm);
				return null;
			});
			return null;
		}
	}

	@Test
	@Order(3)
	void theStatisticsEditorShowsACategorysChartsInThePropertiesView() throws Exception {
		Workbench.call(PropertyTab.class);
	}

	/** Chooses the entry of the workbench window's Window menu whose text starts with the label. */
	static void windowMenu(String label) {
		Menu bar = WorkbenchManager.getActiveShell().getMenuBar();
		// The item text carries the mnemonic marker, hence '&Window'.
		Menu window = Arrays.stream(bar.getItems()).filter(item -> item.getText().equals("&Window")).findFirst().get().getMenu();
		// SWT.Show is sent first, as when a user opens the menu, so the workbench fills in the
		// entries before they are searched.
		window.notifyListeners(SWT.Show, new Event());
		Arrays.stream(window.getItems()).filter(item -> item.getText().startsWith(label)).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
	}

	/** The chart boxes (SWT.EMBEDDED composites) under the control. */
	static List<Composite> charts(Control control) {
		List<Composite> boxes = new ArrayList<Composite>();
		// Depth-first, with each box before its descendants, so get(0) is the first box in that
		// order.
		if (control instanceof Composite && (control.getStyle() & SWT.EMBEDDED) != 0) {
			boxes.add((Composite) control);
		}
		// A control that is not a composite has no children and ends the recursion.
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			boxes.addAll(charts(child));
		}
		return boxes;
	}

	/** Whether the box shows a drawn chart on screen: its top 100 pixel rows hold more than a few colours. */
	static boolean drawn(Composite box) {
		// The client area is mapped to display coordinates because the GC below is made on the
		// display and copies from the screen.
		Rectangle area = box.getDisplay().map(box, null, box.getClientArea());
		// An empty area leaves nothing on screen to sample.
		if (area.isEmpty()) {
			return false;
		}
		// At most 100 rows: a 400 by 300 area gives a 400 by 100 image, copied from the area's
		// top-left corner.
		Image image = new Image(box.getDisplay(), area.width, Math.min(area.height, 100));
		GC gc = new GC(box.getDisplay());
		gc.copyArea(image, area.x, area.y);
		// The GC and the image are disposed right after use, since SWT frees neither itself.
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		Set<Integer> colours = new HashSet<Integer>();
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				colours.add(data.getPixel(x, y));
			}
		}
		// More than 8 distinct pixel values, so at least 9, counts as a drawn chart.
		return colours.size() > 8;
	}

	public static class PropertyTab implements Callable<Object> {
		public Object call() throws Exception {
			// Navigator.connect gives mpp's node, and its analysis child opens the statistics
			// editor.
			IEditorPart editor = Navigator.open(Navigator.child(Navigator.connect("mpp"), PerformanceAnalyseNode.class));
			Ui.sync(() -> {
				windowMenu("Properties");
				PropertySheet view = (PropertySheet) WorkbenchManager.getActivePage().findView(IPageLayout.ID_PROP_SHEET);
				// The editor is activated after the view opens, so the Properties view turns to
				// the editor's page, which is awaited as a TabbedPropertySheetPage.
				WorkbenchManager.getActivePage().activate(editor);
				Ui.waitUntil(() -> view.getCurrentPage() instanceof TabbedPropertySheetPage);
				TabbedPropertySheetPage page = (TabbedPropertySheetPage) view.getCurrentPage();
				// The tab is chosen by its id; its chart boxes are awaited, then six are expected.
				page.setSelectedTab("com.norrolix.monitor.statistics.tab.sql");
				Ui.waitUntil(() -> charts(page.getControl()).size() > 0);
				List<Composite> boxes = charts(page.getControl());
				assertEquals(6, boxes.size());
				// Polls until the first box shows a drawing; the assertion repeats the check to
				// give a clear message on failure.
				Ui.waitUntil(() -> drawn(boxes.get(0)));
				assertTrue(drawn(boxes.get(0)), "the first chart is drawn in its box");
				return null;
			});
			return null;
		}
	}

	@Test
	@Order(4)
	void theNavigatorClosedAndOpenedAgainFromTheWindowMenuKeepsItsTree() throws Exception {
		Workbench.call(ReopenNavigator.class);
	}

	public static class ReopenNavigator implements Callable<Object> {
		public Object call() throws Exception {
			// The node and its analysis child are looked up before Ui.sync and compared with the
			// reopened view's state inside it.
			MonitorServerConnectionNode plain = Navigator.node("plain");
			ITreeNode analysis = Navigator.child(plain, PerformanceAnalyseNode.class);
			Ui.sync(() -> {
				Navigator.view().getCommonViewer().setSelection(new StructuredSelection(analysis), true);
				// Hiding the view closes it, so Navigator.view() must give null until it is
				// reopened.
				WorkbenchManager.getActivePage().hideView(Navigator.view());
				assertNull(Navigator.view());
				// Reopening from the Window menu must restore the expansion, the selection and the
				// toolbar as they were.
				windowMenu("Performance Monitor");
				assertTrue(Navigator.view().getCommonViewer().getExpandedState(plain));
				assertEquals(List.of(analysis), Navigator.view().getCommonViewer().getStructuredSelection().toList());
				assertEquals(3, Navigator.view().getViewSite().getActionBars().getToolBarManager().getItems().length,
						"register, disconnect and a separator, as at the start");
				return null;
			});
			// Hiding the view must not have disconnected the session.
			assertTrue(plain.getSession().isConnect());
			return null;
		}
	}
}

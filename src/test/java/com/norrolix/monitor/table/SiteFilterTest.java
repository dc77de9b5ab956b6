package com.norrolix.monitor.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.editor.BufferForm;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MonitorObject;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The site section of a list form's filter panel on a stand-in with three sites (9.3), through the buffer pool
 * monitor, whose five pools every site has: applying two sites lists only their pools; the checked sites exported
 * to a .site file check the same sites again on import.
 */
class SiteFilterTest {

	StandInDatabase db;

	Shell shell;

	BufferForm form;

	CommonTableViewer sites;

	@BeforeEach
	void open() throws Exception {
		db = StandInDatabase.start("--sites", "3");
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		form = new BufferForm(shell, new MonitorObject("Buffer pools"));
		shell.setSize(1000, 700);
		shell.open();
		form.refresh();
		sites = Ui.field(form.getContentTableViewer(), "siteTv");
		Ui.waitUntil(() -> shownSites().size() == 15 && sites.getElementCount() == 3);
		form.getContentTableViewer().showFilterComp();
	}

	@AfterEach
	void close() throws Exception {
		shell.dispose();
		db.close();
	}

	/** The site ids of the data rows the table shows. */
	List<Long> shownSites() {
		return Arrays.stream(form.getContentTableViewer().getTableViewer().getElements())
				.filter(item -> !(item instanceof SiteItem)).map(item -> ((DataItem) item).getSiteID()).toList();
	}

	/** Checks exactly the sites of those ids. */
	void check(String... ids) {
		for (Object site : sites.getElements()) {
			sites.setChecked(site, List.of(ids).contains(((MPPSite) site).getId()));
		}
	}

	Set<String> checkedSites() {
		return Arrays.stream(sites.getElements()).filter(site -> sites.isChecked(sites.indexOf(site)))
				.map(site -> ((MPPSite) site).getId()).collect(Collectors.toCollection(TreeSet::new));
	}

	@Test
	void twoChosenSitesShowOnlyTheirRows() {
		assertEquals(15, shownSites().size());
		check("1", "3");
		assertEquals(List.of("1", "3"), Arrays.stream(form.getContentTableViewer().getSiteFilters()).map(FilterCond::getValue).toList());
		Ui.action(form.getContentTableViewer(), "Apply").run();
		Ui.waitUntil(() -> shownSites().size() == 10);
		assertEquals(Set.of(1L, 3L), Set.copyOf(shownSites()));
		// the site header rows name only the chosen sites
		assertEquals(List.of("SITE1", "SITE3"), Arrays.stream(form.getContentTableViewer().getTableViewer().getElements())
				.filter(item -> item instanceof SiteItem).map(item -> ((SiteItem) item).getSite().getName()).toList());
	}

	@Test
	void exportedSitesImportBack() throws Exception {
		File file = new File(Files.createTempDirectory("sites").toFile(), "chosen.site");
		check("2", "3");
		transfer(Ui.action(form.getContentTableViewer(), "Export"), file);
		assertEquals(2, Files.readAllLines(file.toPath()).size());
		check("1");
		transfer(Ui.action(form.getContentTableViewer(), "Import"), file);
		assertEquals(Set.of("2", "3"), checkedSites());
	}

	/** What the export or import action does with the file the FileDialog gives. */
	static void transfer(IAction action, File file) throws Exception {
		Method export = action.getClass().getDeclaredMethod("export", String.class);
		export.setAccessible(true);
		export.invoke(action, file.getPath());
	}
}

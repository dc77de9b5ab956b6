/*
 * Checks the statistics form, which samples server counters into rows, and a category form built
 * from a category's own counters. Each sample call records the row count before refreshing and
 * reads the new row at that index. The value is found at the position of the counter's column
 * title. Samples are saved as TXT and XML, and a counter checked in the add-counter dialog adds
 * both a chart and a column.
 */
package com.norrolix.monitor.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.monitor.launch.Ui;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.StatisticPerformance;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Statistics analysis against the stand-in: samples of its statement counters, saved as TXT and XML, and a counter
 * added through the add-counter dialog.
 */
class StatisticsFormTest extends FormShell {

	StatisticsForm form;

	@BeforeEach
	void open() throws Exception {
		form = show(parent -> new StatisticsForm(parent, new StatisticPerformance("Performance Statistics")));
	}

	List<String> columns() {
		// Column titles in table order; sample uses a title's index as the index of the value in a
		// data row, so the titles and the row values must stay aligned.
		return Arrays.stream(((Table) form.tableViewer.getTable()).getColumns()).map(TableColumn::getText).toList();
	}

	/** Takes one sample and returns the value of the named counter in it. */
	double sample(String counter) {
		// The count before the refresh is the index of the new row: with 3 rows, the sample is
		// read from row 3, the fourth.
		int rows = form.datas.size();
		refresh(form, () -> form.datas.size() > rows);
		// Going through Number lets an integer or a decimal counter be compared as a double.
		return ((Number) form.datas.get(rows).getValue(columns().indexOf(counter))).doubleValue();
	}

	@Test
	void samplesTheStatementCountsAndSavesTheSamples() throws Exception {
		double before = sample("select statements");
		db.execute("SELECT 1", "SELECT 2", "SELECT 3");
		// At least three more, since the three SELECTs add three and other statements run
		// meanwhile can add more.
		assertTrue(sample("select statements") >= before + 3);
		// Eight charts in the form as opened; the add-counter test expects nine after one counter
		// is added.
		assertEquals(8, form.timeSeriesCharts.size());
		File dir = Files.createTempDirectory("statistics").toFile();
		form.saveToTXT(new File(dir, "s.txt").getPath());
		form.saveToXML(new File(dir, "s.xml").getPath());
		List<String> lines = Files.readAllLines(new File(dir, "s.txt").toPath());
		assertTrue(lines.get(1).startsWith("\"Time\",\"select statements\","), lines.get(1));
		// One data line, led by a date, per sample, and two samples were taken above.
		assertEquals(2, lines.stream().filter(line -> line.matches("\\d{4}-.*,\\d.*")).count());
		// The XML holds one data element per sample, the same two as the TXT rows.
		assertEquals(2, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, "s.xml"))
				.getElementsByTagName("data").getLength());
	}

	@Test
	void aCategorysFormSamplesItsCountersAndSavesThem() throws Exception {
		// Disposes the form from the setup so that only the category form is driven here.
		form.dispose();
		StatisticPerformance sql = new StatisticPerformance("SQL");
		sql.setCounters(DaoFactory.getDao(IPerformanceDao.class).getAllStatisticCounters(sql, 1));
		StatisticsFreForm category = show(parent -> new StatisticsFreForm(parent, sql));
		refresh(category, () -> category.datas.size() > 0);
		File txt = new File(Files.createTempDirectory("category").toFile(), "sql.txt");
		category.saveToTXT(txt.getPath());
		List<String> lines = Files.readAllLines(txt.toPath());
		assertTrue(lines.get(1).startsWith("\"Time\",\"select statements\","), lines.get(1));
		// A data line holds the time plus one field per counter, so a category with 5 counters
		// gives 6 comma-separated fields.
		assertEquals(sql.getCounters().size() + 1, lines.get(2).split(",").length);
	}

	@Test
	void anAddedCounterGetsAChartAndAColumn() {
		// Registered before the action that opens the dialog runs, as whenDialog requires.
		Ui.whenDialog(dialog -> {
			for (TreeItem category : ((Tree) Ui.find(dialog, Tree.class)).getItems()) {
				for (TreeItem counter : category.getItems()) {
					// The or keeps counters already checked and additionally checks the one whose
					// second column reads "commit count".
					counter.setChecked(counter.getChecked() || counter.getText(1).equals("commit count"));
				}
			}
			Ui.press(dialog, "OK");
		});
		form.addCounterAction.run();
		assertEquals(9, form.timeSeriesCharts.size());
		assertTrue(form.counters.stream().map(Counter::getName).toList().contains("commit count"));
		// Only shows that the new column yields a number at its position.
		assertTrue(sample("commit count") >= 0);
	}
}

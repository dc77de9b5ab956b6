/*
 * Shows how much space is used, either across all tablespaces or across one tablespace's data
 * files, as pie charts drawn in AWT frames embedded in SWT. getCounters builds one counter per
 * storage row, getCounterValues fills each counter's used and total size, and refresh turns those
 * numbers into Used and Unused slices. In per-counter mode (explan) each counter gets its own
 * chart, while collapsed mode sums all counters into one chart. A button, shown only when the
 * monitored object is not a TableSpace, rebuilds the charts in the other mode. getCounters must
 * run before getCounterValues because it assigns storageDao, and the chart list must be built from
 * the same counters that refresh walks.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.chart.chart.PieChart;
import com.norrolix.common.chart.model.PieChartData;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dao.IStorageDao;
import com.norrolix.monitor.editor.TablespaceForm;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.DataFile;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.TableSpace;
import com.norrolix.tool.WorkbenchManager;

import java.awt.Frame;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TableSpacePerformanceGraphDialog extends BasePerformanceGraphDialog {
	/**
	 * Assigned in getCounters and reused by getCounterValues, so getCounterValues needs
	 * getCounters to have run first.
	 */
	private IStorageDao storageDao;
	/**
	 * Scrolling host whose content composite is replaced on each switch between modes.
	 */
	private ScrolledComposite graphComposite;

	private Composite chartContent;// 表空间与数据文件圆饼图的容器

	// 表空间 的Composite
	private Composite piechartComp;
	// 表空间的pie
	private PieChart pieChart;
	/**
	 * 真：每个计数器一个饼图；假：合计为一个饼图
	 */
	private boolean explan = false;
	// pie的list
	protected List<PieChart> pieCharts;

	/**
	 * TableSpace objects start in per-counter mode; all other objects start collapsed.
	 */
	public TableSpacePerformanceGraphDialog(Shell parent, MonitorObject monitorObject, Long siteId) {
		super(parent, monitorObject, siteId);
		if (monitorObject instanceof TableSpace) {
			this.explan = true;
		}
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		// Charts are built after the base initialization; explan reads counters, so they must
		// already be filled when it runs.
		if (monitorObject instanceof TableSpace) {
			explan();
		} else {
			collapse();
		}
	}

	@Override
	protected void addPages() {
		addBarGraphPages();
		WorkbenchManager.setHelp(rootContainer, "com.norrolix.monitor.TableSpacePerformanceGraphDialog");

	}

	private void addBarGraphPages() {
		// The page title gets the data file's name as a prefix only for a DataFile object; other
		// objects get an empty prefix.
		Composite page = newPage((monitorObject instanceof DataFile ? ((DataFile) monitorObject).getName() : "")
				+ Messages.getMessage("dialog.tablespaceperformance.page.bargraph"));

		graphComposite = new ScrolledComposite(page, SWT.H_SCROLL | SWT.V_SCROLL);
		graphComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		graphComposite.setLayout(new GridLayout());
		graphComposite.setExpandHorizontal(true);
		graphComposite.setExpandVertical(true);

		// The toggle button is created only for objects that are not a TableSpace, so a TableSpace
		// view stays in per-counter mode.
		if (!(monitorObject instanceof TableSpace)) {
			GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
			Composite btnComp = new Composite(page, SWT.NONE);
			btnComp.setLayoutData(gridData);

			GridLayout layout2 = new GridLayout(2, false);
			layout2.marginHeight = 0;
			layout2.marginWidth = 0;
			btnComp.setLayout(layout2);

			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gridData.widthHint = 120;
			Button button = new Button(btnComp, SWT.PUSH);
			button.setText(Messages.getMessage("dialog.tablespaceperformance.btn.datafile"));
			button.setLayoutData(gridData);
			// While collapsed the button shows the datafile text, and while expanded the
			// tablespace text; refresh follows because the rebuilt charts start without data.
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (explan) {
						collapse();
						explan = false;
						button.setText(Messages.getMessage("dialog.tablespaceperformance.btn.datafile"));
					} else {
						explan();
						explan = true;
						button.setText(Messages.getMessage("dialog.tablespaceperformance.btn.tablespace"));
					}
					refresh();
				}
			});
		}
	}

	@Override
	protected void clear() {
		// After toggling, both the single chart and the per-counter charts may exist, so each one
		// present is cleared.
		if (pieChart != null) {
			pieChart.clear();
		}
		if (pieCharts != null && pieCharts.size() > 0) {
			for (PieChart chart : pieCharts) {
				chart.clear();
			}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only a cancel button, labelled as exit, is added, so the dialog has no OK button.
		createButton(parent, IDialogConstants.CANCEL_ID,
				Messages.getMessage("dialog.tablespaceperformance.btn.exit"), false);
	}

	private void collapse() {
		// Disposing the old content also disposes its child composites and their embedded frames
		// before the new layout is built.
		if (chartContent != null && !chartContent.isDisposed()) {
			chartContent.dispose();
		}
		chartContent = new Composite(graphComposite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		chartContent.setLayout(layout);
		graphComposite.setContent(chartContent);

		// SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED to host the AWT chart.
		piechartComp = new Composite(chartContent, SWT.EMBEDDED | SWT.BORDER);
		GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		piechartComp.setLayoutData(grid);
		Frame frame = SWT_AWT.new_Frame(piechartComp);

		pieChart = new PieChart();
		pieChart.setTitle(monitorObject.getName());
		pieChart.createPieChart("{0}({2})");
		painter.paint(frame, pieChart);

		// Fixed minimum size; the scrolled composite shows scroll bars when the dialog is smaller
		// than this.
		graphComposite.setMinHeight(450);
		graphComposite.setMinWidth(500);
		graphComposite.layout(true, true);
		chartContent.redraw();
		graphComposite.redraw();
	}

	private void explan() {
		if (chartContent != null && !chartContent.isDisposed()) {
			chartContent.dispose();
		}
		chartContent = new Composite(graphComposite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		chartContent.setLayout(layout);
		graphComposite.setContent(chartContent);
		// Charts are added in counter order, so refresh can pair counters.get(i) with
		// pieCharts.get(i); the number of counters must not change afterwards.
		pieCharts = new ArrayList<PieChart>();
		for (int i = 0; i < counters.size(); i++) {
			Counter c = counters.get(i);
			piechartComp = new Composite(chartContent, SWT.EMBEDDED | SWT.BORDER);
			GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
			piechartComp.setLayoutData(grid);
			Frame frame = SWT_AWT.new_Frame(piechartComp);
			PieChart chart = new PieChart();
			chart.setTitle(c.getDisplayName());
			chart.createPieChart("{0}({2})");
			painter.paint(frame, chart);
			pieCharts.add(chart);
		}
		// The minimum height grows with the counter count, so 4 counters give 452 pixels.
		graphComposite.setMinHeight(113 * counters.size());
		graphComposite.setMinWidth(500);
		graphComposite.layout(true, true);
		chartContent.redraw();
		graphComposite.redraw();
	}

	@Override
	protected List<Counter> getCounters() {
		storageDao = DaoFactory.getDao(IStorageDao.class);
		List<Counter> counters = new ArrayList<Counter>();
		if (monitorObject instanceof TableSpace) {
			// In tablespace rows, column 1 is the counter id and column 2 the display name.
			List<SQLRow> tablespaceRows = storageDao.getTableSpace(null, null, 0l, 0l);
			for (SQLRow row : tablespaceRows) {
				Counter counter = new Counter();
				counter.setId(row.getValue(1).toString());
				counter.setDisplayName(row.getValue(2).toString());
				counter.setUnit(Messages.getMessage("unit.page"));
				counters.add(counter);
			}
			return counters;
		} else {
			// Fetches the data file rows for this tablespace id at the site; the id must parse as
			// a long or NumberFormatException is thrown. Column 0 is the id, and column 1 is a
			// path whose last name element becomes the display name.
			List<SQLRow> dataFileRows = this.storageDao.getDataFile(Long.parseLong(monitorObject.getId()), siteId);
			for (SQLRow row : dataFileRows) {
				Counter counter = new Counter();
				counter.setId(row.getValue(0).toString());
				counter.setDisplayName(new File(row.getValue(1).toString()).getName());
				counter.setUnit(Messages.getMessage("unit.page"));
				counters.add(counter);
			}
			return counters;

		}
	}

	@Override
	protected void getCounterValues() {
		int len = counters.size();
		if (monitorObject instanceof TableSpace) {
			List<SQLRow> tablespaceRows = storageDao.getTableSpace(null, null, 0l, 0l);
			for (int i = 0; i < len; i++) {
				Counter c = counters.get(i);
				// Rows are matched by id; a counter with no matching row keeps its old values, and
				// when several rows match, the last one wins.
				for (SQLRow row : tablespaceRows) {
					if (c.getId().equals(row.getValue(1).toString())) {
						// Used size is column 7 minus column 8, each converted through getMBSize,
						// and the maximum is column 7; converted values of 100 and 30 give 70 used
						// out of 100.
						c.setValue(TablespaceForm.getMBSize(row.getValue(7).toString())
								- TablespaceForm.getMBSize(row.getValue(8).toString()));
						c.setMaxValue(TablespaceForm.getMBSize(row.getValue(7).toString()));
					}
				}
			}
			return;
		}
		// for datafiles
		List<SQLRow> dataFileRows = this.storageDao.getDataFile(Long.parseLong(monitorObject.getId()), siteId);
		for (int i = 0; i < len; i++) {
			Counter c = counters.get(i);
			for (SQLRow row : dataFileRows) {
				if (c.getId().equals(row.getValue(0).toString())) {
					// Same scheme for data files, with column 2 as the total and column 3
					// subtracted from it.
					c.setValue(TablespaceForm.getMBSize(row.getValue(2).toString())
							- TablespaceForm.getMBSize(row.getValue(3).toString()));
					c.setMaxValue(TablespaceForm.getMBSize(row.getValue(2).toString()));
				}
			}
		}
	}

	@Override
	protected void refresh() {
		getCounterValues();
		// Locale.ROOT keeps the decimal separator a dot so that parseDouble can read the formatted
		// text. "#.00" rounds to two decimals, so 1234.567 becomes "1234.57" and 0.5 becomes
		// ".50", which parses back to 0.5.
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
		if (!explan) {
			List<PieChartData> pieChartDatas = new ArrayList<PieChartData>();
			// Collapsed mode sums totals and used sizes over every counter into a single chart.
			double totalSizes = 0;
			double usedSizes = 0;
			for (Counter c : counters) {
				totalSizes = totalSizes + c.getMaxValue();
				usedSizes = usedSizes + c.getValue();
			}
			// With no counters, or all totals at 0, the dataset is left unchanged and the chart
			// keeps whatever it showed before.
			if (totalSizes > 0) {
				totalSizes = Double.parseDouble(df.format(totalSizes));
				usedSizes = Double.parseDouble(df.format(usedSizes));
				PieChartData pieChartData = new PieChartData();
				pieChartData.setName("Used " + usedSizes + " page");
				pieChartData.setValue(usedSizes);
				pieChartDatas.add(pieChartData);

				PieChartData pieChartData1 = new PieChartData();
				// Unused is derived from the two rounded values and is not rounded again; a total
				// of 200.00 and a used size of 150.25 give 49.75.
				double noUsedSize = totalSizes - usedSizes;
				pieChartData1.setName("Unused " + noUsedSize + " page");
				pieChartData1.setValue(noUsedSize);
				pieChartDatas.add(pieChartData1);

				pieChart.setDataset(pieChartDatas);
			}
			return;
		}
		// Per-counter mode has no zero-total check; chart i gets the slices of counter i.
		for (int i = 0; i < counters.size(); i++) {
			List<PieChartData> pieChartDatas = new ArrayList<PieChartData>();
			Counter c = counters.get(i);
			double totalSizes = c.getMaxValue();
			double usedSizes = c.getValue();
			totalSizes = Double.parseDouble(df.format(totalSizes));
			usedSizes = Double.parseDouble(df.format(usedSizes));
			PieChartData pieChartData = new PieChartData();

			pieChartData.setName("Used " + usedSizes + " page");
			pieChartData.setValue(usedSizes);
			pieChartDatas.add(pieChartData);

			PieChartData pieChartData1 = new PieChartData();
			double noUsedSize = totalSizes - usedSizes;
			pieChartData1.setName("Unused " + noUsedSize + " page");
			pieChartData1.setValue(noUsedSize);
			pieChartDatas.add(pieChartData1);
			pieCharts.get(i).setDataset(pieChartDatas);
		}
	}
}

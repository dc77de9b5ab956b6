/*
 * Adds a pie-chart page to the performance graph dialog for a site's memory counters, which come
 * from IPerformanceDao. The page has two modes. collapse draws one pie with the used and unused
 * totals of all counters, and explan draws one pie per counter. The explan flag records the
 * current mode: the button toggles it, and redraw and refresh both read it. Each rebuild disposes
 * chartContent and creates new embedded AWT frames through SWT_AWT. The new charts stay empty
 * until refresh gives them datasets, and in per-counter mode refresh expects pieCharts to match
 * counters index for index.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.chart.chart.PieChart;
import com.norrolix.common.chart.model.PieChartData;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.MonitorObject;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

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

/**
 * 内存性能曲线图显示窗口
 * 
 */
public class MemoryPerformanceGraphDialog extends BasePerformanceGraphDialog {

	/**
	 * Scrollable host whose content is replaced each time the chart mode changes.
	 */
	private ScrolledComposite piechartComposite;

	/**
	 * Holds the current chart composites; it is disposed and recreated by collapse and explan.
	 */
	private Composite chartContent;

	private Composite piechartComp;

	/**
	 * The single aggregate chart, filled by refresh only while explan is false.
	 */
	private PieChart pieChart;

	private IPerformanceDao performanceDao;

	/**
	 * Set only after explan() or collapse() has rebuilt the charts, and read by redraw and
	 * refresh.
	 */
	private boolean explan = false;// 是否展开状态

	/**
	 * One chart per counter, in counters order, rebuilt by each explan() call.
	 */
	protected List<PieChart> pieCharts;

	public MemoryPerformanceGraphDialog(Shell parent, MonitorObject monitorObject,
			 Long siteId) {
		super(parent, monitorObject,  siteId);
		performanceDao = DaoFactory
				.getDao(IPerformanceDao.class);

	}

	/**
	 * Title is the monitored object's name followed by the localized graph title.
	 */
	protected String getTitle() {
		return monitorObject.getName() + "-"
				+ Messages.getMessage("dialog.performancegraph.title");
	}

	protected void addPages() {
		super.addPages();
		addBarGraphPages();
	}

	/**
	 * Builds the pie page with the aggregate chart first, then a right-aligned button that toggles
	 * the mode.
	 */
	private void addBarGraphPages() {
		// 创建页
		Composite page = newPage(Messages
				.getMessage("dialog.memoryperformance.page.bargraph"));

		// 图表
		piechartComposite = new ScrolledComposite(page, SWT.H_SCROLL | SWT.V_SCROLL);
		piechartComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		piechartComposite.setLayout(new GridLayout());
		piechartComposite.setExpandHorizontal(true);
		piechartComposite.setExpandVertical(true);

		// 包含内存池内存使用率的饼状图
		collapse();

		/* 添加“查看内存池详情”按钮 */
		GridData gridData = new GridData(SWT.END,
				SWT.CENTER, true, false);
		Composite btnComp = new Composite(page, SWT.NONE);
		btnComp.setLayoutData(gridData);
		GridLayout btnLayout = new GridLayout(2, false);
		btnLayout.marginHeight = 0;
		btnLayout.marginWidth = 0;
		btnComp.setLayout(btnLayout);

		gridData = new GridData(SWT.END,
				SWT.CENTER, true, false);
		final Button button = new Button(btnComp, SWT.PUSH);
		button.setText(Messages.getMessage("dialog.memoryperformance.btn.detail"));
		button.setLayoutData(gridData);
		button.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// The flag is flipped after the rebuild, and refresh runs last so that it fills
				// the charts of the new mode.
				if (explan) {
					collapse();
					explan = false;
					button.setText(Messages
							.getMessage("dialog.memoryperformance.btn.detail"));
				} else {
					explan();
					explan = true;
					button
							.setText(Messages
									.getMessage("dialog.memoryperformance.btn.entire"));
				}
				refresh();
			}
		});
	}

	/**
	 * Series are keyed by counter id and labelled with a zero-based position; counters A and B
	 * become "0.A" and "1.B".
	 */
	protected void addSeries() {
		if (timeSeriesChart != null) {

			timeSeriesChart.clear();
			// 增加序列
			int i = 0;
			for (Counter counter : counters) {
				timeSeriesChart.addSeries(String.valueOf(counter.getId()), i++
						+ "." + counter.getDisplayName());
			}
		}
	}

	protected List<Counter> getCounters() {
		return performanceDao.getMemoryCounters(siteId);
	}

	protected void getCounterValues() {
		performanceDao.fillMemoryCounterValues(siteId, counters);
	}

	/**
	 * Shows a single aggregate pie in one embedded frame, with a minimum scroll area of 500×450.
	 */
	private void collapse() {
		if (chartContent != null) {
			chartContent.dispose();
		}
		chartContent = new Composite(piechartComposite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		chartContent.setLayout(layout);
		piechartComposite.setContent(chartContent);

		piechartComp = new Composite(chartContent, SWT.BORDER | SWT.EMBEDDED);
		GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		piechartComp.setLayoutData(grid);
		Frame frame = SWT_AWT.new_Frame(piechartComp);
		pieChart = new PieChart();
		pieChart.setTitle("");// 内存池
		pieChart.createPieChart("{0}({2})");
		painter.paint(frame, pieChart);

		piechartComposite.setMinHeight(450);
		piechartComposite.setMinWidth(500);
		piechartComposite.layout(true, true);
		chartContent.redraw();
		piechartComposite.redraw();
	}

	/**
	 * Shows one pie per counter in a two-column grid; the minimum height grows by 180 per counter,
	 * so 4 counters give 720.
	 */
	private void explan() {
		if (chartContent != null) {
			chartContent.dispose();
		}
		chartContent = new Composite(piechartComposite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		chartContent.setLayout(layout);
		piechartComposite.setContent(chartContent);

		pieCharts = new ArrayList<PieChart>();
		for (int i = 0; i < counters.size(); i++) {
			Counter c = counters.get(i);
			piechartComp = new Composite(chartContent, SWT.BORDER
					| SWT.EMBEDDED);
			GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
			piechartComp.setLayoutData(grid);
			Frame frame = SWT_AWT.new_Frame(piechartComp);
			PieChart chart = new PieChart();

			chart.setTitle(c.getDisplayName());
			chart.createPieChart("{0}({2})");
			painter.paint(frame, chart);
			pieCharts.add(chart);
		}

		piechartComposite.setMinHeight(counters.size() * 180);
		piechartComposite.setMinWidth(600);
		piechartComposite.layout(true, true);
		chartContent.redraw();
		piechartComposite.redraw();

	}

	/**
	 * Recreates the charts of the current mode after the base redraw, so they need a refresh to
	 * show data again.
	 */
	protected void redraw() {
		super.redraw();
		if (!explan) {
			collapse();
		} else {

			explan();
		}
	}

	/**
	 * 刷新各类型内存池大小及其使用率
	 * 
	 * @see com.norrolix.monitor.dialog.BasePerformanceGraphDialog#refresh()
	 */
	protected void refresh() {
		// In aggregate mode, sums each counter's max and current value; max values of 1000 and
		// 3000 with values 400 and 600 give "Used 1000.0KB" and "Unused 3000.0KB".
		super.refresh();
		if (!explan) {

			List<PieChartData> pieChartDatas = new ArrayList<PieChartData>();
			// 总容量
			double totalSizes = 0.0;
			// 已使用容量
			double usedSizes = 0.0;
			for (Counter c : counters) {
				totalSizes = totalSizes + c.getMaxValue();
				usedSizes = usedSizes + c.getValue();
			}
			// With no counters, or a total of zero, the aggregate chart keeps its old dataset.
			if (totalSizes > 0.0) {
				// 已使用容量
				PieChartData pieChartData = new PieChartData();
				pieChartData.setName("Used " + usedSizes + "KB");
				pieChartData.setValue(usedSizes);
				pieChartDatas.add(pieChartData);

				// 未使用容量
				PieChartData unusedData = new PieChartData();
				double noUsedSize = totalSizes - usedSizes;
				unusedData.setName("Unused " + noUsedSize + "KB");
				unusedData.setValue(noUsedSize);
				pieChartDatas.add(unusedData);

				// 设置dataset
				pieChart.setDataset(pieChartDatas);
			}

		}

		else {
			// Per-counter mode has no zero guard and indexes pieCharts by counter position, so
			// pieCharts must have been built from the same counters list.
			for (int i = 0; i < counters.size(); i++) {
				List<PieChartData> pieChartDatas = new ArrayList<PieChartData>();
				Counter c = counters.get(i);
				double totalSizes = c.getMaxValue();

				double usedSizes = c.getValue();
				// 已使用容量
				PieChartData pieChartData = new PieChartData();
				pieChartData.setName("Used " + usedSizes + "KB");
				pieChartData.setValue(usedSizes);
				pieChartDatas.add(pieChartData);

				// 未使用容量
				PieChartData unusedData = new PieChartData();
				double noUsedSize = totalSizes - usedSizes;
				unusedData.setName("Unused " + noUsedSize + "KB");
				unusedData.setValue(noUsedSize);
				pieChartDatas.add(unusedData);
				pieCharts.get(i).setDataset(pieChartDatas);
			}

		}

	}

	/**
	 * 纵轴标签
	 */
	protected String getYLabel() {
		// Label for the time series chart's vertical axis, in KB.
		return "used(unit:KB)";
	}
}

package com.norrolix.common.chart.chart;

import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;

import com.norrolix.common.chart.model.BarChartData;

/**
 * Bar chart: set the title and y label, call {@link #createBarChart()}, paint it with
 * {@link ChartPainter}, then replace the bars with {@link #setDataset(List)}.
 */
public class BarChart {

	private String title;
	private String yLabel;
	private final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	private JFreeChart chart;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setyLabel(String yLabel) {
		this.yLabel = yLabel;
	}

	public void createBarChart() {
		chart = ChartFactory.createBarChart(ChartPainter.titleText(title), null, yLabel, dataset);
	}

	/** Replaces the bars: one per entry, grouped by category, colored by series. */
	public void setDataset(List<BarChartData> data) {
		ChartPainter.onAwtThread(() -> {
			dataset.setNotify(false);
			dataset.clear();
			for (BarChartData d : data) {
				dataset.addValue(d.getValue(), d.getSeries(), d.getCategory());
			}
			dataset.setNotify(true);
		});
	}

	/** Removes all bars. */
	public void clear() {
		ChartPainter.onAwtThread(dataset::clear);
	}

	JFreeChart getChart() {
		return chart;
	}
}

package com.norrolix.common.chart.chart;

import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Line chart of one x/y series: set the labels, call {@link #createLineChart()}, paint it with
 * {@link ChartPainter}, then replace the points with {@link #setDataset(Map)}.
 */
public class LineChart {

	private String title;
	private String xLabel;
	private String yLabel;
	private final XYSeries series = new XYSeries("");
	private JFreeChart chart;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setxLabel(String xLabel) {
		this.xLabel = xLabel;
	}

	public void setyLabel(String yLabel) {
		this.yLabel = yLabel;
	}

	public void createLineChart() {
		chart = ChartFactory.createXYLineChart(ChartPainter.titleText(title), xLabel, yLabel, new XYSeriesCollection(series),
				PlotOrientation.VERTICAL, false, true, false);
	}

	/** Replaces the points (x to y), drawn in x order. */
	public void setDataset(Map<Double, Double> xyPoints) {
		ChartPainter.onAwtThread(() -> {
			series.setNotify(false);
			series.clear();
			for (Map.Entry<Double, Double> point : xyPoints.entrySet()) {
				series.add(point.getKey(), point.getValue());
			}
			series.setNotify(true);
		});
	}

	JFreeChart getChart() {
		return chart;
	}
}

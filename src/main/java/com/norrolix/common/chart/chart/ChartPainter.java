package com.norrolix.common.chart.chart;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Shows charts in AWT frames (e.g. from SWT_AWT.new_Frame). The chart stays bound to its dataset,
 * so later data changes of the chart object show at once. All AWT work, including the dataset
 * changes of the chart classes, runs on the AWT event thread.
 */
public class ChartPainter {

	private static final ChartPainter INSTANCE = new ChartPainter();

	private ChartPainter() {
	}

	public static ChartPainter getInstance() {
		return INSTANCE;
	}

	public void paint(Frame frame, TimeSeriesChart chart) {
		paint(frame, chart.getChart());
	}

	public void paint(Frame frame, BarChart chart) {
		paint(frame, chart.getChart());
	}

	public void paint(Frame frame, PieChart chart) {
		paint(frame, chart.getChart());
	}

	public void paint(Frame frame, LineChart chart) {
		paint(frame, chart.getChart());
	}

	private void paint(Frame frame, JFreeChart chart) {
		onAwtThread(() -> {
			ChartPanel panel = new ChartPanel(chart);
			// draw at the panel's real size instead of scaling a fixed-size drawing
			panel.setMinimumDrawWidth(50);
			panel.setMinimumDrawHeight(50);
			panel.setMaximumDrawWidth(10000);
			panel.setMaximumDrawHeight(10000);
			frame.setLayout(new BorderLayout());
			frame.add(panel, BorderLayout.CENTER);
			frame.validate();
		});
	}

	/** The chart title for a title text: none for an empty text. */
	static String titleText(String title) {
		return title == null || title.isEmpty() ? null : title;
	}

	/**
	 * Runs the task on the AWT event thread: at once when called there, otherwise later, in call
	 * order.
	 */
	static void onAwtThread(Runnable task) {
		if (EventQueue.isDispatchThread()) {
			task.run();
		} else {
			EventQueue.invokeLater(task);
		}
	}
}

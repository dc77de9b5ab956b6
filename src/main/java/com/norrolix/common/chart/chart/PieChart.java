package com.norrolix.common.chart.chart;

import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

import com.norrolix.common.chart.model.PieChartData;

/**
 * Pie chart: set the title, call {@link #createPieChart(String)}, paint it with
 * {@link ChartPainter}, then replace the sections with {@link #setDataset(List)}.
 */
public class PieChart {

	private String title;
	private final DefaultPieDataset<String> dataset = new DefaultPieDataset<>();
	private JFreeChart chart;

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param labelFormat section label, e.g. "{0}({2})": {0} name, {1} value, {2} percentage
	 */
	public void createPieChart(String labelFormat) {
		chart = ChartFactory.createPieChart(ChartPainter.titleText(title), dataset, true, true, false);
		((PiePlot<?>) chart.getPlot()).setLabelGenerator(new StandardPieSectionLabelGenerator(labelFormat));
	}

	/** Replaces the sections: one per entry. */
	public void setDataset(List<PieChartData> data) {
		ChartPainter.onAwtThread(() -> {
			dataset.setNotify(false);
			dataset.clear();
			for (PieChartData d : data) {
				dataset.setValue(d.getName(), d.getValue());
			}
			dataset.setNotify(true);
		});
	}

	/** Removes all sections. */
	public void clear() {
		ChartPainter.onAwtThread(dataset::clear);
	}

	JFreeChart getChart() {
		return chart;
	}
}

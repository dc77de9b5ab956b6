package com.norrolix.common.chart.chart;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

import com.norrolix.common.i18n.Messages;

/**
 * Live time-series chart. Configure it (title, y label, format, y range), call
 * {@link #createTimeSeriesChart()}, paint it with {@link ChartPainter}, add series and then points.
 * The legend shows each series' name with its current, minimum and maximum value.
 */
public class TimeSeriesChart {

	private static final Stroke NORMAL = new BasicStroke(1.5f);
	private static final Stroke HIGHLIGHT = new BasicStroke(4f);

	private String title;
	private String yLabel;
	private NumberFormat yFormat;
	private boolean percent;
	private double yMin = Double.NaN;
	private double yMax = Double.NaN;

	private final TimeSeriesCollection dataset = new TimeSeriesCollection();
	/** Legend state per series key; used on the AWT thread only. */
	private final Map<String, Legend> legends = new HashMap<>();
	private NumberFormat valueFormat;
	private JFreeChart chart;
	private XYLineAndShapeRenderer renderer;

	/** Name and latest values of a series. */
	private static final class Legend {
		final String name;
		boolean hasValue;
		double current;
		double min;
		double max;

		Legend(String name) {
			this.name = name;
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setyLabel(String yLabel) {
		this.yLabel = yLabel;
	}

	/**
	 * Sets how values show on the y axis and in the legend.
	 *
	 * @param yFormat number format; null for the default one
	 * @param percent true when the values are fractions to show as percentages (0.375 as 37.5%)
	 */
	public void setFormat(NumberFormat yFormat, boolean percent) {
		this.yFormat = yFormat;
		this.percent = percent;
	}

	/** Fixes the lower end of the y axis; the axis is fixed only when both ends are set. */
	public void setyMin(double yMin) {
		this.yMin = yMin;
	}

	/** Fixes the upper end of the y axis; the axis is fixed only when both ends are set. */
	public void setyMax(double yMax) {
		this.yMax = yMax;
	}

	public void createTimeSeriesChart() {
		chart = ChartFactory.createTimeSeriesChart(ChartPainter.titleText(title), null, yLabel, dataset, true, true, false);
		XYPlot plot = chart.getXYPlot();
		NumberAxis axis = (NumberAxis) plot.getRangeAxis();
		valueFormat = yFormat == null ? NumberFormat.getNumberInstance() : (NumberFormat) yFormat.clone();
		if (percent && valueFormat instanceof DecimalFormat) {
			DecimalFormat format = (DecimalFormat) valueFormat;
			format.setMultiplier(100);
			format.setPositiveSuffix("%");
			format.setNegativeSuffix("%");
		}
		if (yFormat != null || percent) {
			axis.setNumberFormatOverride(valueFormat);
		}
		if (!Double.isNaN(yMin) && !Double.isNaN(yMax)) {
			axis.setRange(yMin, yMax);
		}
		renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		renderer.setDefaultStroke(NORMAL);
		renderer.setLegendItemLabelGenerator((data, series) -> legendText(legends.get(data.getSeriesKey(series))));
	}

	/** Adds an empty series; seriesKey identifies it in {@link #addValue}. */
	public void addSeries(String seriesKey, String seriesName) {
		ChartPainter.onAwtThread(() -> {
			legends.put(seriesKey, new Legend(seriesName));
			dataset.addSeries(new TimeSeries(seriesKey));
		});
	}

	/**
	 * Adds a point to the series. min and max are the range the caller keeps for the legend; with
	 * negative min and max (e.g. -1, -1) the legend shows the range of the plotted points instead.
	 * A key without a series (e.g. after {@link #clear()}) is ignored.
	 */
	public void addValue(String seriesKey, Date time, double value, double min, double max) {
		ChartPainter.onAwtThread(() -> {
			TimeSeries series = dataset.getSeries(seriesKey);
			if (series == null) {
				return;
			}
			Legend legend = legends.get(seriesKey);
			legend.hasValue = true;
			legend.current = value;
			if (min < 0 && max < 0) {
				legend.min = series.isEmpty() ? value : Math.min(series.getMinY(), value);
				legend.max = series.isEmpty() ? value : Math.max(series.getMaxY(), value);
			} else {
				legend.min = min;
				legend.max = max;
			}
			series.addOrUpdate(new Millisecond(time), value);
		});
	}

	/** Removes all series and their points. */
	public void clear() {
		ChartPainter.onAwtThread(() -> {
			renderer.clearSeriesStrokes(false);
			dataset.removeAllSeries();
			legends.clear();
		});
	}

	/**
	 * Draws one series with a thick line and the others normally. seriesName is the series key, or
	 * the key followed by "." and more text (e.g. "12.Buffer hit ratio" for the series "12").
	 */
	public void highLight(String seriesName) {
		ChartPainter.onAwtThread(() -> {
			for (int i = 0; i < dataset.getSeriesCount(); i++) {
				String key = (String) dataset.getSeriesKey(i);
				boolean match = seriesName.equals(key) || seriesName.startsWith(key + ".");
				renderer.setSeriesStroke(i, match ? HIGHLIGHT : NORMAL);
			}
		});
	}

	private String legendText(Legend legend) {
		if (!legend.hasValue) {
			return legend.name;
		}
		return Messages.getMessage("chart.timeseries.legend", new Object[] { legend.name, valueFormat.format(legend.current),
				valueFormat.format(legend.min), valueFormat.format(legend.max) });
	}

	JFreeChart getChart() {
		return chart;
	}
}

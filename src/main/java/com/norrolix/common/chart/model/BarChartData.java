package com.norrolix.common.chart.model;

/**
 * One bar: its value, the series it belongs to and its category.
 */
public class BarChartData {

	private double value;
	private String series;
	private String category;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}

package com.norrolix.common.chart.model;

/**
 * One pie section: its name and value.
 */
public class PieChartData {

	private String name;
	private double value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}

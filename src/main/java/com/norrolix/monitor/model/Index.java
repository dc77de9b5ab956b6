package com.norrolix.monitor.model;

/**
 * An alert index: a server metric watched by the performance collector, with optional lower and upper limits.
 * Double.MIN_VALUE as lower limit and Double.MAX_VALUE as upper limit mean "no limit". Type 2 is a percentage,
 * computed as the change per sampling interval.
 */
public class Index {

	private final String name;

	private final String displayName;

	private final String category;

	private final String description;

	private final String unit;

	private final int type;

	private final double defaultUpperLimit;

	private final String solution;

	private double lowerLimit = Double.MIN_VALUE;

	private double upperLimit = Double.MAX_VALUE;

	/**
	 * A new index has no limits; defaultUpperLimit is the upper limit proposed when the user adds it.
	 */
	public Index(String name, String displayName, String category, String description, String unit, int type,
			double defaultUpperLimit, String solution) {
		this.name = name;
		this.displayName = displayName;
		this.category = category;
		this.description = description;
		this.unit = unit;
		this.type = type;
		this.defaultUpperLimit = defaultUpperLimit;
		this.solution = solution;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	public String getUnit() {
		return unit;
	}

	public int getType() {
		return type;
	}

	public double getDefaultUpperLimit() {
		return defaultUpperLimit;
	}

	public String getSolution() {
		return solution;
	}

	public double getLowerLimit() {
		return lowerLimit;
	}

	public void setLowerLimit(double lowerLimit) {
		this.lowerLimit = lowerLimit;
	}

	public double getUpperLimit() {
		return upperLimit;
	}

	public void setUpperLimit(double upperLimit) {
		this.upperLimit = upperLimit;
	}

	public boolean hasLowerLimit() {
		return lowerLimit != Double.MIN_VALUE;
	}

	public boolean hasUpperLimit() {
		return upperLimit != Double.MAX_VALUE;
	}
}

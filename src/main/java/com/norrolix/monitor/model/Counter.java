package com.norrolix.monitor.model;

/**
 * A performance counter shown in charts and tables: its id and name on the server, display name, description,
 * category (categoryId groups statistics in the add-counter dialog; category is free text, e.g. the site id of an MPP
 * distribution counter), unit, its current value and the minimum and maximum of the values it has had.
 */
public class Counter {

	private String id;

	private String name;

	private String displayName;

	private String description;

	private String category;

	private int categoryId;

	private String unit;

	private double value;

	private double minValue;

	private double maxValue;

	/** Whether a value has been set yet; the first value starts the running minimum and maximum. */
	private boolean valued;

	public Counter() {
	}

	public Counter(String name, String description, int categoryId) {
		this.name = name;
		this.description = description;
		this.categoryId = categoryId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getValue() {
		return value;
	}

	/**
	 * Sets the current value and widens the running minimum and maximum to include it.
	 */
	public void setValue(double value) {
		this.value = value;
		if (!valued || value < minValue) {
			minValue = value;
		}
		if (!valued || value > maxValue) {
			maxValue = value;
		}
		valued = true;
	}

	public double getMinValue() {
		return minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	/**
	 * Overrides the maximum, e.g. with a capacity the value is measured against.
	 */
	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}
}

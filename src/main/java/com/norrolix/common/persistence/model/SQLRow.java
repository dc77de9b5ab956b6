package com.norrolix.common.persistence.model;

/**
 * One row of values, indexed from 0.
 */
public class SQLRow {

	private final Object[] values;

	/** A row of the given number of cells, all null. */
	public SQLRow(int columnCount) {
		this.values = new Object[columnCount];
	}

	/** A row over the given values (the array is used, not copied). */
	public SQLRow(Object[] values) {
		this.values = values;
	}

	public Object getValue(int index) {
		return values[index];
	}

	public void setValue(int index, Object value) {
		values[index] = value;
	}

	public Object[] getValues() {
		return values;
	}
}

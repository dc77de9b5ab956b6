package com.norrolix.manager.model;

/**
 * The sort order of a monitor table: the column number (index into the column set of Util.getColumnInfos) and the
 * direction. The DAOs hand it to Util.getOrderSql.
 */
public class OrderByObject {

	private final int colNo;

	private final boolean asc;

	public OrderByObject(int colNo, boolean asc) {
		this.colNo = colNo;
		this.asc = asc;
	}

	public int getColNo() {
		return colNo;
	}

	public boolean isAsc() {
		return asc;
	}
}

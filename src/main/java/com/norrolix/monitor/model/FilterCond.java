package com.norrolix.monitor.model;

/**
 * A row filter condition: column number (ColumnInfo.colNO; 0 with opt 1 on a site column selects a site), operator
 * and value. Operators: 1 equal, 2 greater, 3 less, 4 contains, 5 does not contain, 6 earlier, 7 later, 8 not equal
 * (-1 none). Time values are "yyyy-MM-dd HH:mm:ss", boolean values "Y"/"N". colName is only the header text shown in
 * the filter table.
 */
public class FilterCond {

	private final int colNo;

	private final int opt;

	private final String value;

	private String colName;

	public FilterCond(int colNo, int opt, String value) {
		this.colNo = colNo;
		this.opt = opt;
		this.value = value;
	}

	public int getColNo() {
		return colNo;
	}

	public int getOpt() {
		return opt;
	}

	public String getValue() {
		return value;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}
}

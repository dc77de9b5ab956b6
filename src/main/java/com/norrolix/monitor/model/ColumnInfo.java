package com.norrolix.monitor.model;

/**
 * One column of a monitor table: colNO is the index of its value in the SQLRow, colName the view column it is read
 * from ("ROWID" for the site column, which the DAOs read as SF_GET_EP_SEQNO(rowid)), displayName the header, colType
 * the kind of value (0 number, 1 string, 2 time, 3 boolean "Y"/"N"), colWidth the width (0 = default), display whether
 * it is shown, versionSupport whether the connected server has it, and valueList, for columns whose codes the DAO
 * turns into texts, those texts.
 */
public class ColumnInfo {

	private int colNO;

	private String colName;

	private String displayName;

	private int colType;

	private int colWidth;

	private boolean display;

	private boolean versionSupport = true;

	private String[] valueList;

	public ColumnInfo() {
	}

	/**
	 * A column of a Util column set; it is shown exactly when the server supports it.
	 */
	public ColumnInfo(int colNO, String colName, String displayName, int colType, int colWidth, boolean versionSupport,
			String[] valueList) {
		this.colNO = colNO;
		this.colName = colName;
		this.displayName = displayName;
		this.colType = colType;
		this.colWidth = colWidth;
		this.display = versionSupport;
		this.versionSupport = versionSupport;
		this.valueList = valueList;
	}

	public int getColNO() {
		return colNO;
	}

	public void setColNO(int colNO) {
		this.colNO = colNO;
	}

	public String getColName() {
		return colName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getColType() {
		return colType;
	}

	public void setColType(int colType) {
		this.colType = colType;
	}

	public int getColWidth() {
		return colWidth;
	}

	public void setColWidth(int colWidth) {
		this.colWidth = colWidth;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public boolean isVersionSupport() {
		return versionSupport;
	}

	public String[] getValueList() {
		return valueList;
	}
}

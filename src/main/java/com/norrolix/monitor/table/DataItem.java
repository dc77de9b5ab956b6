package com.norrolix.monitor.table;

import com.norrolix.common.persistence.model.SQLRow;

/**
 * A row of a MonitorTableViewer: a result row and the site it comes from.
 */
public class DataItem {

	private final Long siteID;

	private final SQLRow row;

	DataItem(Long siteID, SQLRow row) {
		this.siteID = siteID;
		this.row = row;
	}

	/** The site of the row (value 0 of the result row). */
	public Long getSiteID() {
		return siteID;
	}

	public SQLRow getRow() {
		return row;
	}
}

/*
 * Pairs a site id with one result row; both are fixed at construction and only read through
 * getters.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.persistence.model.SQLRow;

class MPPItem {
	private Long siteID;

	private SQLRow row;

	/**
	 * @return the siteID
	 */
	public Long getSiteID() {
		return siteID;
	}

	public MPPItem(Long siteID, SQLRow row) {
		this.siteID = siteID;
		this.row = row;
	}

	public SQLRow getRow() {
		return row;
	}
}

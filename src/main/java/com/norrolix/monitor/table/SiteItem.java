package com.norrolix.monitor.table;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.model.MPPSite;

/**
 * The header row of a site in an MPP MonitorTableViewer, above the rows of that site. Its row
 * holds only the site name.
 */
public class SiteItem extends DataItem {

	private final MPPSite site;

	SiteItem(Long siteID, MPPSite site) {
		super(siteID, new SQLRow(new Object[] { site.getName() }));
		this.site = site;
	}

	MPPSite getSite() {
		return site;
	}
}

package com.norrolix.monitor.dao;

import java.util.HashMap;
import java.util.List;

import com.norrolix.manager.model.Table;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.MPPHost;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MPPSiteInfo;

/**
 * The hosts and sites of an MPP system.
 */
public interface IMPPMonitorDao {

	/** The hosts, each with its sites. */
	List<MPPHost> getMppHosts();

	/**
	 * Sets the value of each counter (one per site, the site id in its category) to the table's row count on that
	 * site, and returns the counters.
	 */
	List<Counter> getRecordCountBySite(Table table, List<Counter> counters);

	/** A snapshot of the figures of each site, in the order of getSites(). */
	List<MPPSiteInfo> getSiteInfo();

	/** Site name to state text ("OK" = active). */
	HashMap<String, String> getSiteState();

	List<MPPSite> getSites();
}

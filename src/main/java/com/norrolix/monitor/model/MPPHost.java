package com.norrolix.monitor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A host of an MPP system and the sites running on it (the list is filled by the DAO).
 */
public class MPPHost {

	private final String name;

	private final List<MPPSite> mppSites = new ArrayList<MPPSite>();

	public MPPHost(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<MPPSite> getMppSites() {
		return mppSites;
	}
}

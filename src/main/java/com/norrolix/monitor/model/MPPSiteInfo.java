package com.norrolix.monitor.model;

import java.util.HashMap;

/**
 * Message traffic of one MPP site: peer site name to the number of mails sent to it.
 */
public class MPPSiteInfo {

	private final String siteName;

	private HashMap<String, Long> mailMap = new HashMap<String, Long>();

	public MPPSiteInfo(String siteName) {
		this.siteName = siteName;
	}

	public String getSiteName() {
		return siteName;
	}

	public HashMap<String, Long> getMailMap() {
		return mailMap;
	}

	public void setMailMap(HashMap<String, Long> mailMap) {
		this.mailMap = mailMap;
	}
}

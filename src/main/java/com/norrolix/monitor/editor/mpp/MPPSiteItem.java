/*
 * A diagram item bound to an MPPSite; it passes null for both MPPItem constructor arguments and
 * exposes the site.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.monitor.model.MPPSite;

class MPPSiteItem extends MPPItem {
	// 对应的站点
	private MPPSite	site;

	public MPPSiteItem(MPPSite site) {
		super(null, null);
		this.site = site;
	}

	public MPPSite getSite() {
		return site;
	}
}

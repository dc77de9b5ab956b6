/*
 * Toolbar action that reloads the MPP site list by calling resetSiteList() on the form it was
 * given; it keeps no other state.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.action.ActionBase;

/**
 * MPP站点表刷新按钮Action
 */
class SiteRefreshAction extends ActionBase {
	private MPPBaseMonitorForm form;

	public SiteRefreshAction(MPPBaseMonitorForm form) {
		super(Messages.getMessage("action.refresh"));
		this.form = form;
		this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH));
	}

	@Override
	public void run() {
		this.form.resetSiteList();
	}
}

/*
 * Toolbar action that asks its graph dialog to refresh. It is labelled from the message bundle and
 * has separate enabled and disabled refresh icons.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.action.ActionBase;

class RefreshAction extends ActionBase {
	
	private BasePerformanceGraphDialog dlg;
	
	public RefreshAction(BasePerformanceGraphDialog dlg) {
		super(Messages.getMessage("action.refresh.title"));
		this.dlg = dlg;
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH));
		setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH_DISABLED));
	}

	@Override
	public void run() {
		// The dialog passed to the constructor must be non-null here.
		dlg.refresh();
	}
}

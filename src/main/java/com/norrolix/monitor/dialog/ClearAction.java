/*
 * Action carrying the clear-graph title and icons; running it calls clear on the performance graph
 * dialog it was constructed with.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.action.ActionBase;

class ClearAction extends ActionBase {
	private BasePerformanceGraphDialog dlg;

	public ClearAction(BasePerformanceGraphDialog dlg) {
		super(Messages.getMessage("action.cleargraph.title"));
		this.dlg = dlg;
		this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.CLEARGRAPH));
		this.setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.CLEARGRAPH_DISABLED));
	}

	public void run() {
		dlg.clear();
	}

}

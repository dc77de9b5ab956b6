/*
 * An action shown with the highlight icons that, when run, calls highLight on the performance
 * graph dialog given to its constructor.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.action.ActionBase;

class HighLightAction extends ActionBase {

	private BasePerformanceGraphDialog dlg;

	public HighLightAction(BasePerformanceGraphDialog dlg) {
		super(Messages.getMessage("action.highlight.title"));
		this.dlg = dlg;
		this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.HIGHLIGHT));
		this.setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.HIGHLIGHT_DISABLED));
	}

	public void run() {
		dlg.highLight();
	}
}

/*
 * Toolbar action that checks or unchecks every row of the site table. The direction is fixed at
 * construction by the select flag, which also picks the label and icon.
 */
package com.norrolix.monitor.editor.mpp;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.action.ActionBase;

/**
 * 站点全选，取消工具Action
 * 
 * 
 */
class SiteSelectAction extends ActionBase {

	private CommonTableViewer tv = null;// 站点表视图

	private boolean select = true;// 全选、取消的标志位

	public SiteSelectAction(CommonTableViewer tv, boolean select) {
		super(select ? Messages.getMessage("action.allselect") : Messages.getMessage("action.disselect"));
		this.tv = tv;
		this.select = select;
		this.setImageDescriptor(ImageFactory.getImageDescriptor(select ? Images.SITE_SELECT : Images.SITE_DISELECT));
	}

	@Override
	public void run() {
		Object[] elements = tv.getElements();
		for (Object element : elements) {
			// Rows are set by element rather than by index; an empty table leaves the loop with
			// nothing to do.
			tv.setChecked(element, select);
		}
	}
}

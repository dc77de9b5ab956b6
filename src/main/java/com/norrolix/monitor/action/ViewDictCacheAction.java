/*
 * Opens the dictionary cache statistics dialog for the inherited siteId. No form state is read, so
 * the MemoryForm argument is only handed to the base action.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewDictCacheDialog;
import com.norrolix.monitor.editor.MemoryForm;
import com.norrolix.monitor.resource.image.Images;

public class ViewDictCacheAction extends BaseMonitorAction {
	public ViewDictCacheAction(MemoryForm view) {
		super(view, Messages.getMessage("action.dictcache.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.DICTCACHE));
	}

	/**
	 * 查看字典高速缓存统计信息
	 */
	public void doRun() {
		ViewDictCacheDialog dlg = new ViewDictCacheDialog(getShell(), siteId);
		dlg.open();
	}

}

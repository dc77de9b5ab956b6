/*
 * Opens the dialog of cached object statistics for the inherited siteId. No form state is read
 * here, so the MemoryForm argument is only passed to the base action.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewDictCacheObjectDialog;
import com.norrolix.monitor.editor.MemoryForm;
import com.norrolix.monitor.resource.image.Images;

public class ViewDictCacheObjectAction extends BaseMonitorAction {

	public ViewDictCacheObjectAction(MemoryForm view) {
		super(view, Messages.getMessage("action.dictcacheobj.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.DICTCACHE));
	}

	/**
	 * 查看缓存的对象信息统计
	 */
	public void doRun() {
		ViewDictCacheObjectDialog dlg = new ViewDictCacheObjectDialog(getShell(), siteId);
		dlg.open();
	}

}

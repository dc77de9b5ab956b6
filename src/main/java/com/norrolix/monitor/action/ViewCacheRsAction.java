/*
 * Opens the cached result set dialog for the cache form's current cache item, built with the
 * form's shell and the inherited siteId. A disabled-state image is registered for when the action
 * is disabled.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewCacheRsDialog;
import com.norrolix.monitor.editor.CacheForm;
import com.norrolix.monitor.resource.image.Images;

public class ViewCacheRsAction extends BaseMonitorAction
{
	public ViewCacheRsAction(CacheForm view) {
		super(view, Messages.getMessage("action.cachers.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.CACHERS));
		setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.CACHERS_DISABLED));
	}

	public void doRun() {
		ViewCacheRsDialog dlg = new ViewCacheRsDialog(view.getShell(), siteId);
		dlg.setCacheItem(((CacheForm)view).getCacheItem());
		dlg.open();
	}
}

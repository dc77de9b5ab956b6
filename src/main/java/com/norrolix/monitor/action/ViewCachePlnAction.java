/*
 * Opens the cached plan dialog for the cache form's current cache item, built with the form's
 * shell and the inherited siteId. A disabled-state image is registered so the toolbar can show the
 * action greyed out.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewCachePlnDialog;
import com.norrolix.monitor.editor.CacheForm;
import com.norrolix.monitor.resource.image.Images;

public class ViewCachePlnAction extends BaseMonitorAction
{
	public ViewCachePlnAction(CacheForm view) {
		super(view, Messages.getMessage("action.cachepln.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.CACHEPLAN));
		setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.CACHEPLAN_DISABLED));
	}

	public void doRun() {
		ViewCachePlnDialog dlg = new ViewCachePlnDialog(view.getShell(), siteId);
		dlg.setCacheItem(((CacheForm)view).getCacheItem());
		dlg.open();
	}
}

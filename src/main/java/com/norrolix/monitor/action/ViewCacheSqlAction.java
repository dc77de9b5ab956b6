/*
 * Opens the dialog showing the SQL text of the cache form's current cache item. The item is read
 * from the form each time the action runs, and the query is scoped by the inherited siteId.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.ViewCacheSqlDialog;
import com.norrolix.monitor.editor.CacheForm;
import com.norrolix.monitor.resource.image.Images;

public class ViewCacheSqlAction extends BaseMonitorAction{

	public ViewCacheSqlAction(CacheForm view) {
		super(view, Messages.getMessage("action.cachesql.view.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.CACHE_SQL));
	}

	/**
	 * 查看当前缓存项对应的SQL语句
	 */
	public void doRun() {
		ViewCacheSqlDialog dlg = new ViewCacheSqlDialog(getShell(), siteId);
		dlg.setCacheItem(((CacheForm)view).getCacheItem());
		dlg.open();
	}

}

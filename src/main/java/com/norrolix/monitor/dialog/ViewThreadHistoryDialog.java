/*
 * Shows a site's thread history as a read-only list by overriding the title, image, column headers
 * and row source of BaseMonitorDialog. Rows come from the performance DAO for the site id given to
 * the constructor, and the five headers come from the message keys columnname0 to columnname4.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * 历史线程一览
 */
public class ViewThreadHistoryDialog extends BaseMonitorDialog {

	/**
	 * The help context is registered on the parent shell passed in, not on this dialog's own
	 * shell.
	 */
	public ViewThreadHistoryDialog(Shell parentShell, Long siteId) {
		super(parentShell, siteId);
		WorkbenchManager.setHelp(parentShell, "com.norrolix.monitor.ThreadHistoryDialog");
	}
	
	protected String getTitle() {
		return Messages.getMessage("dialog.threadhistory.title");
	}

	protected Image getImage() {
		return null;
	}

	/**
	 * Queries the DAO on every call and keeps nothing, so each call returns fresh rows for siteId.
	 */
	protected List<SQLRow> getColumnValues() {
		IPerformanceDao performanceDao = DaoFactory.getDao(IPerformanceDao.class);
		List<SQLRow> threadHistorys = performanceDao.getThreadHistory(siteId);
		return threadHistorys;
	}

	/**
	 * The header count is fixed at five, read from keys suffixed 0 through 4.
	 */
	protected String[] getColumnNames() {
		String[] names = new String[5];
		for (int i = 0; i < 5; i++) {
			names[i] = Messages.getMessage("dialog.threadhistory.columnname" + i);
		}
		return names;
	}	
}

/*
 * Shows latch rows for one thread at a site under thirteen localized headers. Unlike the
 * setter-based dialogs beside it, this one fixes the thread ID in the constructor, so every fetch
 * through IPerformanceDao.getLatches uses the same ID.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class ViewLatchesDialog extends BaseMonitorDialog{
	private long thread_id;
	
	public ViewLatchesDialog(Shell parentShell,long thread_id,Long siteId) {
		super(parentShell,siteId);
		this.thread_id = thread_id;
		WorkbenchManager.setHelp(parentShell,"com.norrolix.monitor.LatchesDialog");
	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("dialog.latches.title");
	}

	@Override
	protected Image getImage() {
		return null;
	}

	@Override
	protected List<SQLRow> getColumnValues() {
		IPerformanceDao performanceDao = DaoFactory.getDao(IPerformanceDao.class);
		// Rows are not cached, so each call queries the DAO again.
		List<SQLRow> rowList = performanceDao.getLatches(this.thread_id,this.siteId);
		return rowList;
	}

	@Override
	protected String[] getColumnNames() {
		List<String> columnNames = new ArrayList<String>();
		// Keys dialog.latches.columnname0 through dialog.latches.columnname12 give the thirteen
		// headers.
		for(int i=0;i<13;i++){
			  columnNames.add(Messages.getMessage("dialog.latches.columnname" + i));
		}
		return (String[]) columnNames.toArray(new String[] {});
	}

}

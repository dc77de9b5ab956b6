/*
 * Shows checkpoint history rows for one thread at a site in a table dialog. This BaseMonitorDialog
 * subclass supplies a localized title, nine localized column headers and the rows fetched through
 * IPerformanceDao. The thread ID must be set with setThreadID before rows are fetched, because
 * getColumnValues reads it on each call.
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

public class ViewCkptHistoryDialog extends BaseMonitorDialog{

	/**
	 * Stays null until setThreadID is called, and getCkptHistory then receives that null as is.
	 */
	private Long threadID;
	
	private List<SQLRow> sqlRowList;
	

	public ViewCkptHistoryDialog(Shell parentShell,Long siteId) {
		super(parentShell,siteId);
		WorkbenchManager.setHelp(parentShell, "com.norrolix.monitor.CkptHistoryDialog");
	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("dialog.ckpthistory.title");
	}

	@Override
	protected Image getImage() {
		return null;
	}
	
	@Override
	protected List<SQLRow> getColumnValues() {
		IPerformanceDao dao = DaoFactory.getDao(IPerformanceDao.class);
		// Keeps the fetched list in sqlRowList, so getSqlRowList returns the latest result, or
		// null before the first fetch.
		sqlRowList = dao.getCkptHistory(threadID,this.siteId);
		return sqlRowList;
	}

	@Override
	protected String[] getColumnNames() {
		String[] names = new String[9];
		// Header keys run from dialog.ckpthistory.columnname0 to dialog.ckpthistory.columnname8.
		for(int i=0;i<9;i++){
			names[i] = Messages.getMessage("dialog.ckpthistory.columnname" + i);
		}
		return names;
	}

	public Long getThreadID() {
		return threadID;
	}

	public void setThreadID(Long threadID) {
		this.threadID = threadID;
	}

	public List<SQLRow> getSqlRowList() {
		return sqlRowList;
	}

	public void setSqlRowList(List<SQLRow> sqlRowList) {
		this.sqlRowList = sqlRowList;
	}

	
	
}

/*
 * Shows the blocking transactions for one transaction id on a site, as a three-column table built
 * through the BaseMonitorDialog overrides. The id is a primitive long set through setTrxid, so if
 * it is never set it is 0 when the transaction DAO is queried. Each load stores its rows in
 * sqlRowList.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dao.ITransactionDao;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * 阻塞事务信息
 */
public class ViewWaitTrxDialog extends BaseMonitorDialog {

	private long trxid;
	
	private List<SQLRow> sqlRowList;
	
	public ViewWaitTrxDialog(Shell parentShell, Long siteId) {
		super(parentShell, siteId);
		WorkbenchManager.setHelp(parentShell, "com.norrolix.monitor.WaitTrxDialog");
	}
	
	protected String getTitle() {
		return Messages.getMessage("dialog.waittrx.title");
	}

	protected Image getImage() {
		return null;
	}
	
	/**
	 * Queries on every call, passing trxid and siteId, and replaces sqlRowList with the result.
	 */
	protected List<SQLRow> getColumnValues() {
		ITransactionDao transactionDao = DaoFactory.getDao(ITransactionDao.class);
		sqlRowList = transactionDao.getWaitTrx(trxid, siteId);
		return sqlRowList;
	}

	protected String[] getColumnNames() {
		// Three headers, taken from keys columnname0 to columnname2.
		String[] names = new String[3];
		for (int i = 0; i < 3; i++) {
			names[i] = Messages.getMessage("dialog.waittrx.columnname" + i);
		}
		return names;
	}

	public long getTrxid() {
		return trxid;
	}

	public void setTrxid(long trxid) {
		this.trxid = trxid;
	}

	public List<SQLRow> getSqlRowList() {
		return sqlRowList;
	}

	public void setSqlRowList(List<SQLRow> sqlRowList) {
		this.sqlRowList = sqlRowList;
	}
	
}

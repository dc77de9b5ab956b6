/*
 * Shows lock rows for one transaction at a site through ITransactionDao, under six localized
 * headers. Call setTrx_id before rows are fetched: getColumnValues reads the field on each call
 * and does not cache its result.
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

public class ViewLockDialog extends BaseMonitorDialog{

	public ViewLockDialog(Shell parent,Long siteId) {
		super(parent,siteId);
		WorkbenchManager.setHelp(parent,"com.norrolix.monitor.LockDialog");
	}

	/**
	 * As a primitive long it is 0 until setTrx_id runs, and getLock then receives that 0.
	 */
	private long trx_id;
	
	@Override
	protected String getTitle() {
		return Messages.getMessage("dialog.lock.title");
	}

	@Override
	protected Image getImage() {
		return null;
	}

	@Override
	protected List<SQLRow> getColumnValues() {
		ITransactionDao transactionDao = DaoFactory.getDao(ITransactionDao.class);
		List<SQLRow> values = transactionDao.getLock(trx_id,this.siteId);
		return values;
	}

	@Override
	protected String[] getColumnNames() {
		String[] names = new String[6];
		// Keys dialog.lock.columnname0 to dialog.lock.columnname5.
		for(int i=0;i<6;i++){
			names[i] = Messages.getMessage("dialog.lock.columnname" + i);
		}
		return names;
	}

	public long getTrx_id() {
		return trx_id;
	}

	public void setTrx_id(long trx_id) {
		this.trx_id = trx_id;
	}
	
	

}

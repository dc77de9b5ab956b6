/*
 * Shows the statements of one session at a site, fetched through ISessionDao under seventeen
 * localized headers. setSession_id must run before rows are fetched, since getColumnValues reads
 * the field on each call and keeps no copy of the result.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dao.ISessionDao;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class ViewStmtsDialog extends BaseMonitorDialog{
	
	/**
	 * Defaults to 0 until setSession_id is called, and getStmts then receives that 0.
	 */
	private long session_id;
	
	public ViewStmtsDialog(Shell parentShell,Long siteId) {
		super(parentShell,siteId);
		WorkbenchManager.setHelp(parentShell,"com.norrolix.monitor.StmtsDialog");
	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("dialog.stmts.title");
	}

	@Override
	protected Image getImage() {
		return null;
	}

	@Override
	protected List<SQLRow> getColumnValues() {
		ISessionDao sessionDao = DaoFactory.getDao(ISessionDao.class);
		List<SQLRow> values = sessionDao.getStmts(session_id,this.siteId);
		return values;
	}

	@Override
	protected String[] getColumnNames() {
		String[] names = new String[17];
		// Keys dialog.stmts.columnname0 to dialog.stmts.columnname16.
		for(int i=0;i<17;i++){
			names[i] = Messages.getMessage("dialog.stmts.columnname" + i);
		}
		return names;
	}

	public long getSession_id() {
		return session_id;
	}

	public void setSession_id(long session_id) {
		this.session_id = session_id;
	}
	
	
	
}

/*
 * Shows database events in one table with no detail part. Each timer run fetches events through
 * IDbEventDao with the row filter conditions applied. The action list offers filtering, column
 * selection, refresh, copy and export.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.dao.IDbEventDao;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.TimeComboContribution;

import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;

public class DbEventForm extends BaseMonitorForm {
	private IDbEventDao dbEventDao;
	public DbEventForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
	}

	protected int getFormType(){
		return 41;
	}
	
	protected IAction[] getActions() {
		return new IAction[] {
				filterAction,
				selectColumnsAction,
				new SeparatorAction(),
				new TimeComboContribution.TimeComboAction(),
				autoRefreshAction, 
				refreshAction,
	            new SeparatorAction(),
	            copyAction,
				new SeparatorAction(),
				saveToTXTAction, 
				saveToXMLAction};
	}
	
	protected boolean showDetail(){
		// Returning false means this form has no detail table, so the task sets only datas.
		return false;
	}	
	protected TimerTask createTask() {
		return new DbEventTask();
	}

	private class DbEventTask extends BaseMonitorTimerTask {
		protected void getDatasFromServer(){
	        dbEventDao = DaoFactory.getDao(IDbEventDao.class);
			datas = dbEventDao.getDbEvents(rowFilterCondList,null,0,0);
	}
	}	
}

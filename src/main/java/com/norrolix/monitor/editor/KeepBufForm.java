/*
 * Monitor form whose timer task loads rows from the DAO's getKeepBuf call, passing the current row
 * filter conditions, into the inherited datas field. It shows no detail pane and lists the filter,
 * column choice, time, refresh, copy and text or XML save actions, with separators between the
 * groups.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.dao.IDmWatcherDao;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.TimeComboContribution;

import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;

public class KeepBufForm extends BaseMonitorForm {
	private IDmWatcherDao dmWatcherDao;

	public KeepBufForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
	}	
   
	@Override
	protected int getFormType() {
		return 47;
	}
	
	@Override
	protected IAction[] getActions() {
		return new IAction[] { filterAction, selectColumnsAction,
				new SeparatorAction(), new TimeComboContribution.TimeComboAction(), autoRefreshAction,
				refreshAction, new SeparatorAction(), copyAction,
				new SeparatorAction(), saveToTXTAction, saveToXMLAction };
	}
	
	@Override
	protected boolean showDetail() {
		return false;
	}

	@Override
	protected TimerTask createTask() {
		return new KeepBufTask();
	}
	
	private class KeepBufTask extends BaseMonitorTimerTask {
		protected void getDatasFromServer() {
			dmWatcherDao = DaoFactory
					.getDao(IDmWatcherDao.class);

			// Unlike the INI form, this task neither rebuilds the filter conditions nor overrides
			// fillFrom; the rows are left in datas.
			datas = dmWatcherDao.getKeepBuf(rowFilterCondList, null);
		}
	}
}

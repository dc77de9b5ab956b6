/*
 * Monitor form whose timer task pulls rows from IDblinkDao, using the form's current row filter,
 * and hands them to the base form as datas. It has no detail table and offers the filter,
 * column-selection, time, refresh, copy and save actions.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.dao.IDblinkDao;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.TimeComboContribution;

import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;

public class DblinkForm extends BaseMonitorForm {

	private IDblinkDao dblinkDao;

	public DblinkForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
	}

	@Override
	protected int getFormType() {
		return 40;
	}

	@Override
	protected IAction[] getActions() {
		// Order of the toolbar and menu entries; each SeparatorAction and TimeComboAction is
		// created anew on every call.
		return new IAction[]{filterAction, selectColumnsAction,
				new SeparatorAction(), new TimeComboContribution.TimeComboAction(), autoRefreshAction,
				refreshAction, new SeparatorAction(), copyAction, new SeparatorAction(),
				saveToTXTAction, saveToXMLAction};
	}

	@Override
	protected TimerTask createTask() {
		return new DblinkTask();
	}

	@Override
	protected boolean showDetail() {
		// Returns false, so this form opts out of the detail view.
		return false;
	}

	private class DblinkTask extends BaseMonitorTimerTask {
		@Override
		protected void getDatasFromServer() {
			// Fetched from DaoFactory on each run and stored in the outer field.
			dblinkDao = DaoFactory.getDao(IDblinkDao.class);
			datas = dblinkDao.getDblinks(rowFilterCondList, null, 0, 0);
		}
	}
}

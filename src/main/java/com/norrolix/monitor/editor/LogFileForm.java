/*
 * Lists the redo log files. A timer task replaces the inherited datas field on each run with the
 * rows of ILogDao.getLogFile, using the current row filter. The tool bar has the same groups as
 * the log buffer form, and the form shows no detail part.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.dao.ILogDao;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.TimeComboContribution;

import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;

/**
 * Monitor form of the redo log files (V$RLOGFILE): group, file, path, creation time and size.
 */
public class LogFileForm extends BaseMonitorForm {

	public LogFileForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
	}

	@Override
	protected int getFormType() {
		return 12;
	}

	@Override
	protected IAction[] getActions() {
		return new IAction[] { filterAction, selectColumnsAction, new SeparatorAction(),
				new TimeComboContribution.TimeComboAction(), autoRefreshAction, refreshAction, new SeparatorAction(),
				copyAction, new SeparatorAction(), saveToTXTAction, saveToXMLAction };
	}

	@Override
	protected boolean showDetail() {
		return false;
	}

	@Override
	protected TimerTask createTask() {
		// A fresh task is needed per call, since a java.util.TimerTask cannot be scheduled a
		// second time.
		return new LogFileTask();
	}

	private class LogFileTask extends BaseMonitorTimerTask {
		@Override
		protected void getDatasFromServer() {
			// The second argument is passed as null, and the result replaces datas as a whole.
			datas = DaoFactory.getDao(ILogDao.class).getLogFile(rowFilterCondList, null);
		}
	}
}

/*
 * Monitor form listing recover status rows in a single table without a detail pane. Its timer task
 * queries IDmWatcherDao on each run, passing the current row filter conditions and fixed zero
 * arguments.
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

public class RecoverStatusForm extends BaseMonitorForm {

    private IDmWatcherDao dmWatcherDao;

    public RecoverStatusForm(Composite comp, MonitorObject monitorObject) {
        super(comp, monitorObject);
    }

    @Override
    protected int getFormType() {
        // Constant type code separating this form from RapplySysForm (48) and RapplyLogTaskForm
        // (49).
        return 46;
    }

    @Override
    protected IAction[] getActions() {
        // Action layout shared with the sibling forms: filter and columns, time range and refresh,
        // copy, then TXT and XML export; each call makes a new TimeComboAction.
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
        return new RecoverStatusTask();
    }

    private class RecoverStatusTask extends BaseMonitorTimerTask {

        @Override
        protected void getDatasFromServer() {
            // The DAO is fetched again on every run, so the field holds nothing before the first
            // refresh.
            dmWatcherDao = DaoFactory.getDao(IDmWatcherDao.class);
            datas = dmWatcherDao.getRecoverStatus(rowFilterCondList, null, 0, 0);
        }
    }
}

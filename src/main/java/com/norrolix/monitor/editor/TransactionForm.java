/*
 * Monitor form for transactions that fills its table from a transaction DAO through a timer task.
 * Its toolbar adds actions for viewing sessions, locks, wait history, waiting transactions,
 * command history and purge. Selecting a data row stores that row's session ID, transaction ID and
 * site ID on the form and enables most of the view actions. Those actions receive the form, so
 * they can read the stored values back through the getters. Site rows and empty selections disable
 * them. setTrxFilter narrows the list to one transaction ID and refreshes it.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.action.ViewCMDHistoryAction;
import com.norrolix.monitor.action.ViewLockAction;
import com.norrolix.monitor.action.ViewPurgeAction;
import com.norrolix.monitor.action.ViewSessionAction;
import com.norrolix.monitor.action.ViewWaitHistoryAction;
import com.norrolix.monitor.action.ViewWaitTrxAction;
import com.norrolix.monitor.dao.ITransactionDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.table.SiteItem;
import com.norrolix.monitor.table.TimeComboContribution;

import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

public class TransactionForm extends BaseMonitorForm {
    private Action viewSessionAction;

    private Action viewLockAction;

    private Action viewWaitHistoryAction;
    
    private Action viewWaitTrxAction;

    private Action viewCMDHistoryAction;

    private Action viewPurgeAction;
    private ITransactionDao transactionDao;
    /**
     * Session ID and transaction ID of the selected row, stored by the selection listener for the
     * view actions to read. Both stay unchanged when the selection is cleared.
     */
    private String sessionID;
    private String trxID;

    public TransactionForm(Composite parent, MonitorObject monitor) {
        super(parent, monitor);
    }

    protected void initComp() {
        super.initComp();
        // The listener is added after super.initComp() because it needs the table viewer that the
        // base class creates.
        contentTableViewer.getTableViewer().addSelectionChangedListener(
                new ISelectionChangedListener() {
                    @SuppressWarnings("rawtypes")
                    public void selectionChanged(SelectionChangedEvent event) {
                        StructuredSelection selection = (StructuredSelection) event
                                .getSelection();
                        // With nothing selected there is no row to act on, so copy and the
                        // row-based view actions are turned off.
                        if (selection.isEmpty()) {
                            copyAction.setEnabled(false);
                            viewSessionAction.setEnabled(false);
                            viewLockAction.setEnabled(false);
                            viewCMDHistoryAction.setEnabled(false);
                            viewWaitHistoryAction.setEnabled(false);
                            viewWaitTrxAction.setEnabled(false);
                        } else {
                            DataItem item = (DataItem) selection.getFirstElement();
                            // Site rows carry no transaction data, so they get the same treatment
                            // as an empty selection.
                            if (item instanceof SiteItem) {
                                copyAction.setEnabled(false);
                                viewSessionAction.setEnabled(false);
                                viewLockAction.setEnabled(false);
                                viewCMDHistoryAction.setEnabled(false);
                                viewWaitHistoryAction.setEnabled(false);
                                viewWaitTrxAction.setEnabled(false);
                            } else {
                                copyAction.setEnabled(true);
                                SQLRow row = item.getRow();
                                // Value 7 of the row is stored as the session ID and value 1,
                                // trimmed, as the transaction ID. String.valueOf turns a null
                                // value into the text "null" rather than throwing.
                                Object[] header = row.getValues();
                                setSessionID(String.valueOf(header[7]));
                                setTrxID(String.valueOf(header[1]).trim());
                                // viewPurgeAction is not toggled in this listener, so it keeps the
                                // state it had when it was created.
                                viewSessionAction.setEnabled(true);
                                viewLockAction.setEnabled(true);
                                viewWaitHistoryAction.setEnabled(true);
                                viewWaitTrxAction.setEnabled(true);
                                viewCMDHistoryAction.setEnabled(true);
                                // The site ID is recorded so that follow-up views target the site
                                // the selected row came from.
                                setSiteId(item.getSiteID());
                            }
                        }
                    }
                });
    }

    protected boolean showDetail() {
        return false;
    }

    /**
     * The base actions are created first, and then every row-based view action except purge is
     * created disabled until a data row is selected.
     */
    protected void initActions() {
        super.initActions();
        viewSessionAction = new ViewSessionAction(this);
        viewSessionAction.setEnabled(false);
        viewLockAction = new ViewLockAction(this);
        viewLockAction.setEnabled(false);
        viewWaitHistoryAction = new ViewWaitHistoryAction(this);
        viewWaitHistoryAction.setEnabled(false);
        viewWaitTrxAction = new ViewWaitTrxAction(this);
        viewWaitTrxAction.setEnabled(false);
        viewCMDHistoryAction = new ViewCMDHistoryAction(this);
        viewCMDHistoryAction.setEnabled(false);
        viewPurgeAction = new ViewPurgeAction(this);

    }

    /**
     * Toolbar order: filtering and columns, then time range and refresh, session view, the lock,
     * wait and history views with purge, copy, and finally export.
     */
    protected IAction[] getActions() {
        return new IAction[] { filterAction, selectColumnsAction,
                new SeparatorAction(), new TimeComboContribution.TimeComboAction(),
                autoRefreshAction, refreshAction, new SeparatorAction(),
                viewSessionAction,new SeparatorAction(),
                viewLockAction,
                viewWaitHistoryAction, 
                viewWaitTrxAction,
                viewCMDHistoryAction,
                viewPurgeAction,new SeparatorAction(),
                copyAction, new SeparatorAction(), 
                saveToTXTAction, saveToXMLAction };
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getTrxID() {
        return trxID;
    }

    public void setTrxID(String trxID) {
        this.trxID = trxID;
    }

    /**
     * Switches filtering on and replaces every existing row filter with a single condition on
     * trxID. The condition is labelled with the display name of column-info entry 1 for form type
     * 7, the same type getFormType returns. The viewer's filters are then rebuilt from that
     * one-item list, and refresh reloads the data.
     */
    public void setTrxFilter(String trxID) {
        filterAction.setChecked(true);
        setFilter();
        FilterCond cond = new FilterCond(1, 1, trxID);
        cond
                .setColName(((ColumnInfo) Util.getColumnInfos(
                        7).get(1))
                        .getDisplayName());
        rowFilterCondList.clear();
        rowFilterCondList.add(cond);
        contentTableViewer.clearFilters();
        contentTableViewer.setFilters((FilterCond[]) rowFilterCondList
                .toArray(new FilterCond[0]));
        refresh();
    }

    protected TimerTask createTask() {
        return new TrxTask();
    }

    private class TrxTask extends BaseMonitorTimerTask {
        protected void getDatasFromServer() {
            // The DAO is looked up once, on the first timer run, and reused after that.
            if (transactionDao == null) {
                transactionDao = DaoFactory
                        .getDao(ITransactionDao.class);
            }
            // The current row filter conditions are passed to the server query, so a filter set by
            // setTrxFilter also limits the rows fetched.
            datas = transactionDao.getTrxs(rowFilterCondList, null, 0, 0);
        }

    }

    /**
     * The value 7 also selects the column infos used by setTrxFilter, so the two must stay the
     * same.
     */
    protected int getFormType() {
        return 7;
    }
}

/*
 * Monitor form showing rlog package statistics in a main table and individual packages in a detail
 * table. The constructor fetches IRlogPkgDao, and initComp picks the columns and wires selection
 * listeners that switch the shared copy action. The timer task loads both row sets on each run,
 * and fillFrom then pushes the package rows into the detail table.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.IRlogPkgDao;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.table.SiteItem;

import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

public class RlogPkgForm extends BaseMonitorForm {

    private IRlogPkgDao rlogPkgDao;

    public RlogPkgForm(Composite parent, MonitorObject mo) {
        super(parent, mo);
        rlogPkgDao =  DaoFactory.getDao(IRlogPkgDao.class);
    }

    @Override
    protected int getFormType() {
        return 57;
    }

    @Override
    protected void createPopupMenuAndToolBar() {
        // Actions must exist before the menus are built, because both menus take copyAction; the
        // detail table gets the full action set while the main table only offers copy.
        initActions();
        initPopupMenu(contentTableViewer.getDetailTableViewer(), getActions());
        initPopupMenu(contentTableViewer.getTableViewer(), new IAction[] { copyAction });
        initToolBar();
        // Forces the toolbar to rebuild so the items added by initToolBar are shown.
        toolBarMgr.update(true);
    }

    @Override
    protected boolean detailSupportMpp() {
        return true;
    }

    @Override
    protected String getDetailTitle() {
        return Messages.getMessage("monitor.editor.rlogpkg.detail.title");
    }

    @Override
    protected void initComp() {
        // Weights 2 and 8 split the area about 1:4 between the two parts, set before the detail
        // area is shown.
        contentTableViewer.setDetailWeights(new int[] { 2, 8 });
        contentTableViewer.showDetailComp();
        columns = Util.getColumnInfos(58);
        detailColumns = Util.getColumnInfos(57);
        // Outside MPP both lists lose their first column, so five detail columns become four; the
        // size check covers only the detail list, and columns.remove(0) runs whenever it passes.
        if(!session.isMpp() && detailColumns != null && detailColumns.size() >0){
            detailColumns.remove(0);
            columns.remove(0);
        }
        contentTableViewer.setTableViewColumns(columns);
        contentTableViewer.setDetailTableViewColumns(detailColumns);
        // Both listeners drive the one copyAction, so whichever table's selection changed last
        // decides whether copy is enabled.
        contentTableViewer.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                if (selection.isEmpty()) {
                    copyAction.setEnabled(false);
                } else {
                    copyAction.setEnabled(true);
                }
            }
        });
        contentTableViewer.getDetailTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                if (selection.isEmpty()) {
                    copyAction.setEnabled(false);
                } else {
                    DataItem item = (DataItem) selection.getFirstElement();
                    // Only the first selected element is checked, so a SiteItem there disables
                    // copy even when other selected rows are plain items.
                    if (item instanceof SiteItem) {
                        copyAction.setEnabled(false);
                    }else{
                        copyAction.setEnabled(true);
                    }
                }
            }
        });
    }

    @Override
    protected TimerTask createTask() {
        return new RlogPkgTask();
    }

    private class RlogPkgTask extends BaseMonitorTimerTask {

        @Override
        protected void getDatasFromServer() {
            // Both queries use the same filter conditions, so the summary rows and the package
            // rows describe the same filtered set.
            datas = rlogPkgDao.getRlogPkgStats(rowFilterCondList, null, 0, 0);
            details = rlogPkgDao.getRlogPkgs(rowFilterCondList, null, 0, 0);
        }

        @Override
        protected void fillFrom() {
            super.fillFrom();
            // Old detail rows are cleared before the new array is set, so rows from the previous
            // refresh do not remain.
            contentTableViewer.clearDetails();
            contentTableViewer.setDetails(details.toArray(new SQLRow[0]));
        }

    }
}

/*
 * Buffer pool monitor form. A timer task fetches rows through IBufferDao into the shared datas
 * field. A selection listener on the content table enables copy and the performance-graph action
 * only for data rows, not site rows or an empty selection. For a data row it records the graph
 * type, buffer ID and site ID so the graph action can read them. The detail pane is turned off,
 * and the toolbar lists filter, time range, refresh, graph, copy and export actions.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.action.ViewPerformanceGraphAction;
import com.norrolix.monitor.dao.IBufferDao;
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

public class BufferForm extends BaseMonitorForm {
    private Action viewPerformanceGraphAction;
    private IBufferDao bufferDao;
    private String bufferID;

    public BufferForm(Composite parent, MonitorObject monitorObject) {
        super(parent, monitorObject);
    }

    @Override
    protected void initComp() {
        super.initComp();
        // The listener is added after the base initComp, so the base setup runs first.
        contentTableViewer.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                // 选中数据行时启用复制和查看统计图，站点行或无选中时禁用
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                if (selection.isEmpty()) {
                    copyAction.setEnabled(false);
                    viewPerformanceGraphAction.setEnabled(false);
                } else {
                    // Every selected element is assumed to be a DataItem; a SiteItem is a grouping
                    // row with nothing to copy or graph.
                    DataItem item = (DataItem) selection.getFirstElement();
                    if (item instanceof SiteItem) {
                        copyAction.setEnabled(false);
                        viewPerformanceGraphAction.setEnabled(false);
                    } else {
                        copyAction.setEnabled(true);
                        viewPerformanceGraphAction.setEnabled(true);

                        SQLRow row = item.getRow();
                        Object[] values = row.getValues();
                        Long siteId = item.getSiteID();
                        // Values are read by position: index 2 gives the graph type and index 1
                        // gives the buffer ID. For example, a row [a, "B1", "T"] sets the buffer
                        // ID to "B1" and the graph type to "T".
                        setGraphType(String.valueOf(values[2]));
                        setBufferID(String.valueOf(values[1]));
                        setSiteId(siteId);
                    }
                }

            }
        });
    }

    public String getBufferID() {
        return bufferID;
    }

    public void setBufferID(String bufferID) {
        this.bufferID = bufferID;
    }

    @Override
    protected void createPopupMenuAndToolBar() {
        super.createPopupMenuAndToolBar();
        // The popup on the detail viewer offers only copy.
        initPopupMenu(contentTableViewer.getDetailTableViewer(), new IAction[] { copyAction });
    }

    /**
     * 初始化Action
     */
    @Override
    protected void initActions() {
        super.initActions();
        viewPerformanceGraphAction = new ViewPerformanceGraphAction(this);
        // Stays disabled until the listener in initComp sees a data row selected.
        viewPerformanceGraphAction.setEnabled(false);
    }

    /**
     * 不显示明细
     */
    @Override
    protected boolean showDetail() {
        return false;
    }

    /**
     * 获取需要插入Action
     */
    @Override
    protected IAction[] getActions() {
        // The array order is the toolbar order. Each call creates a new TimeComboAction and new
        // separators.
        return new IAction[] { filterAction, selectColumnsAction, new SeparatorAction(),
            new TimeComboContribution.TimeComboAction(), autoRefreshAction, refreshAction, new SeparatorAction(),
            viewPerformanceGraphAction, new SeparatorAction(), copyAction, new SeparatorAction(), saveToTXTAction,
            saveToXMLAction };
    }

    @Override
    protected TimerTask createTask() {
        return new BufTask();
    }

    private class BufTask extends BaseMonitorTimerTask {
        /**
         * 从数据库中获取缓冲池数据，赋给相应的成员变量
         */
        @Override
        protected void getDatasFromServer() {
            // The DAO is looked up on every run, and the query result replaces datas.
            bufferDao = DaoFactory.getDao(IBufferDao.class);
            datas = bufferDao.getBufferPool(rowFilterCondList, null, 0L, 0L);
        }
    }

    @Override
    protected int getFormType() {
        return 9;
    }
}

/*
 * Lists the cached result rows for one cache item on the site and lets the user open the matching
 * plan. Selecting a row enables the copy and plan actions and, when column 1 holds a value, stores
 * that value as planId. ViewCachePlanAction then opens a ViewCachePlnDialog for that id.
 * iniActions must create viewCachePlanAction before any selection event, because the listener
 * calls it directly.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.monitor.dao.ICacheDao;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * 查看缓存结果对话框
 */
public class ViewCacheRsDialog extends BaseMonitorDialog {
    private long cacheItem;

    private List<SQLRow> sqlRowList;

    /**
     * Holds the last non-blank column 1 value from a selection. It stays unchanged when a selected
     * row has no such value, and is 0 before any selection.
     */
    private long planId;

    private IAction viewCachePlanAction;

    public ViewCacheRsDialog(Shell parentShell, Long siteId) {
        super(parentShell, siteId);

        WorkbenchManager.setHelp(parentShell, "com.norrolix.monitor.CacheRsDialog");
    }

    protected String getTitle() {
        return Messages.getMessage("dialog.cachers.title");
    }

    protected Image getImage() {
        return null;
    }
    
    protected void configTable() {
        super.configTable();
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
            public void selectionChanged(SelectionChangedEvent event) {
                StructuredSelection selection = (StructuredSelection)event.getSelection();   
                if(selection.isEmpty()) {
                    // Both actions are disabled while nothing is selected.
                    copyAction.setEnabled(false);
                    viewCachePlanAction.setEnabled(false);
                } else {
                    copyAction.setEnabled(true);
                    viewCachePlanAction.setEnabled(true);
                    SQLRow row = (SQLRow)selection.getFirstElement(); 
                    // The value is turned into text and then parsed, so a Long 1024 becomes "1024"
                    // and then 1024. A non-numeric string throws NumberFormatException out of the
                    // listener.
                    if (row.getValue(1) != null && !StringUtil.isEmpty(String.valueOf(row.getValue(1)))) {
                        setPlanId(Long.parseLong(String.valueOf(row.getValue(1))));
                    }
                }
            }
        });
    }
    
    protected void iniActions() {
        super.iniActions();

        viewCachePlanAction = new ViewCachePlanAction();
    }

    protected IAction[] getActions() {
        // Actions in order: copy, a separator, then view plan.
        return new IAction[] {copyAction, new SeparatorAction(), viewCachePlanAction};
    }

    protected List<SQLRow> getColumnValues() {
        ICacheDao cacheDao = DaoFactory.getDao(ICacheDao.class);
        // Queries again on each call and replaces sqlRowList.
        sqlRowList = cacheDao.getCacheRs(cacheItem, siteId);
        return sqlRowList;
    }

    protected String[] getColumnNames() {
        // Four headers from the keys dialog.cachers.columnname0 to columnname3.
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            names[i] = Messages.getMessage("dialog.cachers.columnname" + i);
        }
        return names;
    }

    public long getCacheItem() {
        return cacheItem;
    }

    public void setCacheItem(long cacheItem) {
        this.cacheItem = cacheItem;
    }

    public List<SQLRow> getSqlRowList() {
        return sqlRowList;
    }

    public void setSqlRowList(List<SQLRow> sqlRowList) {
        this.sqlRowList = sqlRowList;
    }

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    /**
     * 查看缓存执行计划Action
     */
    private class ViewCachePlanAction extends ActionBase {
        
        public ViewCachePlanAction() {
            super(Messages.getMessage("action.cachepln.view.title"));
        }
        
        public void run() {
            // The stored planId is passed as the cache item of the plan dialog, on the same site.
            ViewCachePlnDialog dlg = new ViewCachePlnDialog(getShell(), siteId);
            dlg.setCacheItem(getPlanId());
            dlg.open();
        }
    }
}

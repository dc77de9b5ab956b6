/*
 * Shows the cached execution-plan rows for one cache item on the site, in a BaseMonitorDialog with
 * 19 columns. setCacheItem must be called before the rows load. getColumnValues queries with the
 * current value and keeps the result in sqlRowList.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dao.ICacheDao;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**查看缓存执行计划对话框
 */
public class ViewCachePlnDialog  extends BaseMonitorDialog {
    /**
     * A primitive long, so if it is never set the query runs with 0.
     */
    private long cacheItem;
    
    private List<SQLRow> sqlRowList;
    
    
    public ViewCachePlnDialog(Shell parentShell, Long siteId) {
        super(parentShell, siteId);
        
        // The help context goes on the parent shell passed in.
        WorkbenchManager.setHelp(parentShell, "com.norrolix.monitor.CachePlnDialog");
    }
    
    
    protected String getTitle() {
        return Messages.getMessage("dialog.cachepln.title");
    }

    protected Image getImage() {
        return null;
    }
    
    protected List<SQLRow> getColumnValues() {
        ICacheDao cacheDao = DaoFactory.getDao(ICacheDao.class);
        // Queries again on each call and replaces sqlRowList.
        sqlRowList = cacheDao.getCachePln(cacheItem, siteId);
        return sqlRowList;
    }
    
    protected String[] getColumnNames() {
        // Headers come from the keys dialog.cachepln.columnname0 to columnname18.
        String[] names = new String[19];
        for(int i = 0; i < 19; i++) {
            names[i] = Messages.getMessage("dialog.cachepln.columnname" + i);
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
}

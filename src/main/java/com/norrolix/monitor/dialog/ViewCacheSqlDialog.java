/*
 * Lists the SQL statements tied to one cache item on the site, in a BaseMonitorDialog with four
 * columns. setCacheItem must be called before the rows load. getColumnValues queries with the
 * current value and keeps the rows in sqlRowList. createTableViewer builds a read-only,
 * multi-select table in which column i shows value i of each row.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dao.ICacheDao;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Section;

/**
 * 查看缓存相关SQL语句对话框
 */
public class ViewCacheSqlDialog extends BaseMonitorDialog {

    /**
     * A primitive long, so it is 0 until set.
     */
    private long cacheItem;

    private List<SQLRow> sqlRowList;

    public ViewCacheSqlDialog(Shell parentShell, Long siteId) {
        super(parentShell, siteId);

        WorkbenchManager.setHelp(parentShell, "com.norrolix.monitor.CacheSqlDialog");
    }

    protected String getTitle() {
        return Messages.getMessage("dialog.cachesql.title");
    }

    protected Image getImage() {
        return null;
    }

    protected CommonTableViewer createTableViewer(Section topSection) {
        CommonTableViewer commnoTableViewer = new CommonTableViewer(topSection, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.FULL_SELECTION) {
            protected boolean canModify(Object element, int columnIndex) {
                return false;
            }

            public int getTableType() {
                return 1;
            }

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                SQLRow sqlRow = (SQLRow) element;
                Object value = sqlRow.getValue(columnIndex);
                return value;
            }

            // Returns all selected rows from the inherited proxy viewer.
            public Object[] getSelectionElements() {
                StructuredSelection selection = (StructuredSelection) proxy.getSelection();
                return selection.toArray();
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                // Column 0 is 80 pixels and column 1 is 300; the other columns keep the base
                // width.
                if (columnIndex == 0) {
                    return 80;
                } else if (columnIndex == 1) {
                    return 300;
                } else {
                    return super.getColumnWidth(columnIndex);
                }
            }
        };
        // Unlike ViewCMDHistoryDialog, this method attaches no detail viewer; the table is
        // returned as is.
        commnoTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        return commnoTableViewer;
    }

    protected List<SQLRow> getColumnValues() {
        ICacheDao cacheDao = DaoFactory.getDao(ICacheDao.class);
        // Queries again on each call and replaces sqlRowList.
        sqlRowList = cacheDao.getCacheSQL(cacheItem, siteId);
        return sqlRowList;
    }

    protected String[] getColumnNames() {
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            // Headers come from the keys dialog.cachesql.columnaname0 to columnaname3.
            names[i] = Messages.getMessage("dialog.cachesql.columnaname" + i);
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

/*
 * Lists command-history rows for one transaction, thread and session on the site given at
 * construction, in a read-only table inside a BaseMonitorDialog. The caller sets the three ids
 * before the rows load. getColumnValues reads them at that moment and keeps the result in
 * sqlRowList. The dialog supplies the title, seven column headers and a custom table viewer, and
 * attaches a detail viewer when showDetail() is true.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dao.ITransactionDao;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**查看命令历史语句
 */
public class ViewCMDHistoryDialog extends BaseMonitorDialog {
    /**
     * Filter ids passed unchanged to getCMDHistory; any id left unset is passed as null.
     */
    private Long trxid;
    private Long threadid;
    private Long sessionid;
    private List<SQLRow> sqlRowList;

    public ViewCMDHistoryDialog(Shell parentShell, Long siteId) {
        super(parentShell, siteId);

        // The help context is registered on the parent shell passed in, not on this dialog's own
        // shell.
        WorkbenchManager.setHelp(parentShell, "com.norrolix.monitor.CmdHistoryDialog");
    }

    protected String getTitle() {
        return Messages.getMessage("dialog.cmdhistory.title");
    }

    protected Image getImage() {
        return null;
    }

    /**
     * Queries again on every call and replaces sqlRowList, so the getter returns the latest load.
     */
    protected List<SQLRow> getColumnValues() {
        ITransactionDao transactionDao = DaoFactory.getDao(ITransactionDao.class);
        sqlRowList = transactionDao.getCMDHistory(trxid, threadid, sessionid, siteId);
        return sqlRowList;
    }

    protected String[] getColumnNames() {
        // Headers come from the keys dialog.cmdhistory.columnname0 to columnname6. Each row must
        // carry its values in the same order, because getColumnText reads value i for column i.
        String[] names = new String[7];
        for (int i = 0; i < 7; i++) {
            names[i] = Messages.getMessage("dialog.cmdhistory.columnname" + i);
        }
        return names;
    }

    public Long getTrxid() {
        return trxid;
    }

    public void setTrxid(Long trxid) {
        this.trxid = trxid;
    }

    public Long getThreadid() {
        return threadid;
    }

    public void setThreadid(Long threadid) {
        this.threadid = threadid;
    }

    public Long getSessionid() {
        return sessionid;
    }

    public void setSessionid(Long sessionid) {
        this.sessionid = sessionid;
    }

    public List<SQLRow> getSqlRowList() {
        return sqlRowList;
    }

    public void setSqlRowList(List<SQLRow> sqlRowList) {
        this.sqlRowList = sqlRowList;
    }
    
    @Override
    protected CommonTableViewer createTableViewer(Composite topSection) {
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
                return  value;
            }
            
            // Returns every selected row, not just the first, since the table is multi-select.
            public Object[] getSelectionElements() {
                StructuredSelection selection = (StructuredSelection) proxy.getSelection();
                return selection.toArray();
            }
            
            @Override
            protected int getColumnWidth(int columnIndex) {
                switch (columnIndex) {
                // Columns 5 and 6 are 200 pixels wide; the other columns keep the base width.
                case 5:
                    return 200;
                case 6:
                    return 200;
                default:
                    return super.getColumnWidth(columnIndex);
                }
            }
        };
        commnoTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // The detail viewer is hooked to this table only when showDetail() is true.
        if(showDetail()){
            createDetailTableViewer(commnoTableViewer);
        }
        
        return commnoTableViewer;
    }
}

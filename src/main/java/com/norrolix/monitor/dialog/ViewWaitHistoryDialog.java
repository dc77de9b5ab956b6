/*
 * Lists a site's wait history for one transaction and thread, filtered by trxid and threadid,
 * which callers set before the rows are loaded. It replaces the base table with a read-only,
 * multi-select viewer whose first and third columns are widened. It also adds a right-click menu
 * holding a waiting-statistics action that is built with this dialog. Each load stores its rows in
 * sqlRowList, which can be read back through getSqlRowList.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.action.WaitingStatAction;
import com.norrolix.monitor.dao.ITransactionDao;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * 历史阻塞一览
 */
public class ViewWaitHistoryDialog extends BaseMonitorDialog {

	/**
	 * Both ids stay null until their setters run, and they are passed unchanged to getWaitHistory,
	 * so set them before getColumnValues is called.
	 */
	private Long trxid;
	private Long threadid;
	
    private MenuManager tablePopupMenuMgr;

	private Action waitingStatAction;
	
	/**
	 * Replaced by each getColumnValues call; the setter can also overwrite it from outside.
	 */
	private List<SQLRow> sqlRowList;
	
	public ViewWaitHistoryDialog(Shell parentShell, Long siteId) {
		super(parentShell, siteId);
		WorkbenchManager.setHelp(parentShell, "com.norrolix.monitor.WaitHistoryDialog");
	}
	
	protected String getTitle() {
		return Messages.getMessage("dialog.waithistory.title");
	}

	protected Image getImage() {
		return null;
	}
	
	protected CommonTableViewer createTableViewer(Composite topSection) {
		// Scrolls both ways, selects whole rows, and allows several rows to be selected at once.
		CommonTableViewer commnoTableViewer = new CommonTableViewer(topSection, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI) {
            // Returning false for every cell keeps the table read-only.
            protected boolean canModify(Object element, int row) {
                return false;
            }
            
            public int getTableType() {
                return 1;
            }
            
            // Column index maps straight to the value at the same index in the row, so column 2
            // shows sqlRow.getValue(2).
            protected Object getColumnText(Object element, int columnIndex) {
                SQLRow sqlRow = (SQLRow) element;
                Object value = sqlRow.getValue(columnIndex);
                return value;
            }
            
            // Returns every selected row; with nothing selected, StructuredSelection.toArray gives
            // an empty array rather than null.
            public Object[] getSelectionElements(){
        		StructuredSelection selection = (StructuredSelection) proxy.getSelection();
        		return selection.toArray();
        	}
            
            // For example, index 0 gets 170 and index 2 gets 200, while indexes 1 and 3 fall back
            // to the inherited width.
            protected int getColumnWidth(int index){
            	if(index == 0){
            		return 170;
            	}else if(2 == index){
            		return 200;
            	}else{
            		return super.getColumnWidth(index);
            	}
            }
        };
        // Fills and grabs the free space in both directions, so the table grows with the dialog.
        commnoTableViewer.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        return commnoTableViewer;
	}
	
	protected void configTable() {
		// The base setup runs first, because the menu code below reads tableViewer's table.
		super.configTable();
		
        tablePopupMenuMgr = new MenuManager();
        // The separator is added before the action, so the menu opens with a separator line.
        tablePopupMenuMgr.add(new Separator());
        // The action is given this dialog as its argument.
        waitingStatAction = new WaitingStatAction(this);
        tablePopupMenuMgr.add(waitingStatAction);
        
		 //注册右键菜单
        Table table = tableViewer.getTable();
        Menu contextMenu = tablePopupMenuMgr.createContextMenu(table);
        table.setMenu(contextMenu);
	}

	protected boolean showDetail(){
		return false;
	}
	
	protected List<SQLRow> getColumnValues() {
		ITransactionDao transactionDao = DaoFactory.getDao(ITransactionDao.class);
		sqlRowList = transactionDao.getWaitHistory(trxid, threadid, siteId);
		return sqlRowList;
	}

	protected String[] getColumnNames() {
		// Four headers, taken from keys columnname0 to columnname3.
		String[] names = new String[4];
		for (int i = 0; i < 4; i++) {
			names[i] = Messages.getMessage("dialog.waithistory.columnname" + i);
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

	public List<SQLRow> getSqlRowList() {
		return sqlRowList;
	}

	public void setSqlRowList(List<SQLRow> sqlRowList) {
		this.sqlRowList = sqlRowList;
	}
	
}

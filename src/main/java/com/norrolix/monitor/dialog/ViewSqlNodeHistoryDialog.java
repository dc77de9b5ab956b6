/*
 * Shows SQL node history rows for one execution ID at a site and adds a context menu with a
 * statistics action on the table. setExecID must run before getColumnValues, which queries ISqlDao
 * with the ID and stores the result in sqlRowList for getSqlRowList. configTable runs the base
 * setup, builds the menu, hands this dialog to StatSqlNodeAction and attaches the menu to the
 * table. Fixed widths apply to columns 0, 1, 2 and 4.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.action.StatSqlNodeAction;
import com.norrolix.monitor.dao.ISqlDao;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class ViewSqlNodeHistoryDialog extends BaseMonitorDialog{

	/**
	 * As a primitive it is 0 until setExecID is called.
	 */
	private long execID;
	
	/**
	 * A new menu manager and a new action are created on every configTable call.
	 */
	private MenuManager tablePopupMenuMgr;
	private Action sqlNodeStatAction;

	public ViewSqlNodeHistoryDialog(Shell parentShell,Long siteId) {
		super(parentShell,siteId);
		WorkbenchManager.setHelp(parentShell,"com.norrolix.monitor.SqlNodeHistoryDialog");
	}

	
	private List<SQLRow> sqlRowList;
	
	@Override
	protected String getTitle() {
		return Messages.getMessage("dialog.sqlnodehistory.title");
	}

	@Override
	protected Image getImage() {
		return null;
	}

	@Override
	protected CommonTableViewer createTableViewer(Composite topSection) {
		CommonTableViewer commnoTableViewer = new CommonTableViewer(topSection, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER |SWT.V_SCROLL|SWT.H_SCROLL) {
		
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			public int getTableType() {
				return 1;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				SQLRow sqlRow = (SQLRow)element;
				Object value = sqlRow.getValue(columnIndex);
				return value;
			}
			
			@Override
			protected int getColumnWidth(int columnIndex){
				// Columns 0, 1, 2 and 4 get widths 75, 90, 150 and 150, and column 3 uses the
				// inherited width.
				if(columnIndex == 0){
					return 75;
				}else if(1==columnIndex){
					return 90;
				}else if(2==columnIndex || 4== columnIndex){
					return 150;
				}
				return super.getColumnWidth(columnIndex);
			}
			
		};
		commnoTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return commnoTableViewer;
	}


	@Override
	protected void configTable() {
		// Calling super first makes the base setup come before the menu is attached.
		super.configTable();
		
		//新建右键菜单
		tablePopupMenuMgr = new MenuManager();
		// The separator is added first, so the menu opens with a separator followed by the single
		// action.
		tablePopupMenuMgr.add(new Separator());
		
		// The action receives the dialog itself rather than a selected row.
		sqlNodeStatAction = new StatSqlNodeAction(this);
		tablePopupMenuMgr.add(sqlNodeStatAction);
		
		//对象绑定
		Table table = (Table)(Object)tableViewer.getTable();
		// createContextMenu builds an SWT menu for this table, and setMenu shows it on
		// right-click.
		table.setMenu(tablePopupMenuMgr.createContextMenu(table));
		
		//table尺寸采用填充
		table.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		
	}
	

	@Override
	protected List<SQLRow> getColumnValues() {
		ISqlDao sqlDao = DaoFactory.getDao(ISqlDao.class);
		sqlRowList = sqlDao.getSqlNodeHistory(execID,this.siteId);
		return sqlRowList;
	}

	@Override
	protected String[] getColumnNames() {
		String[] names = new String[5];
		for(int i=0;i<5;i++){
			names[i] = Messages.getMessage("dialog.sqlnodehistory.columnname" + i);
		}
		return names;
	}

	public long getExecID() {
		return execID;
	}

	public void setExecID(long execID) {
		this.execID = execID;
	}

	public List<SQLRow> getSqlRowList() {
		return sqlRowList;
	}

	public void setSqlRowList(List<SQLRow> sqlRowList) {
		this.sqlRowList = sqlRowList;
	}

	@Override
	protected boolean showDetail() {
		return false;
	}

	
	

	

}

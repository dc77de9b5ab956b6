/*
 * Lists the current SQL node rows for one node ID at a site in a read-only table dialog. setNodeID
 * must run before getColumnValues, which queries ISqlDao with the stored ID on each call and
 * caches the result in sqlRowList. The custom table viewer shows each SQLRow value by column index
 * under five localized headers and fixes widths for some columns. showDetail returns false.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dao.ISqlDao;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ViewCurSqlNodeDialog extends BaseMonitorDialog {

	//SQL节点ID
	private long nodeID;
	
	/**
	 * Holds the last list returned by getColumnValues, or null before the first fetch.
	 */
	private List<SQLRow> sqlRowList;
	
	public ViewCurSqlNodeDialog(Shell parentShell, Long siteId) {
		super(parentShell,siteId);
		WorkbenchManager.setHelp(parentShell,"com.norrolix.monitor.CurSqlNodeDialog");
	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("dialog.cursql.title");
	}

	@Override
	protected Image getImage() {
		return null;
	}

	@Override
	protected List<SQLRow> getColumnValues() {
		ISqlDao sqlDao = DaoFactory.getDao(ISqlDao.class);
		sqlRowList = sqlDao.getCurSqlNode(nodeID,this.siteId);
		return sqlRowList;
	}
	
	@Override
	protected CommonTableViewer createTableViewer(Composite topSection) {
		CommonTableViewer commnoTableViewer = new CommonTableViewer(topSection, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER |SWT.V_SCROLL|SWT.H_SCROLL) {
		
			// Returning false for every cell keeps the rows from being edited.
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			public int getTableType() {
				return 1;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				// Column i shows the row's value at index i, so the header order must match the
				// order of values in each SQLRow.
				SQLRow sqlRow = (SQLRow)element;
				Object value = sqlRow.getValue(columnIndex);
				return value;
			}
			
			@Override
			protected int getColumnWidth(int columnIndex){
				// Columns 0, 1, 2 and 4 get widths 75, 90, 150 and 150, and column 3 falls through
				// to the inherited width.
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
		// Filling and grabbing in both directions lets the table take the spare space of its grid
		// cell.
		commnoTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return commnoTableViewer;
	}

	@Override
	protected String[] getColumnNames() {
		String[] names = new String[5];
		for(int i=0;i<5;i++){
			names[i] = Messages.getMessage("dialog.cursql.columnname" + i);
		}
		return names;
	}

	@Override
	protected boolean showDetail() {
		return false;
	}

	public long getNodeID() {
		return nodeID;
	}

	public void setNodeID(long nodeID) {
		this.nodeID = nodeID;
	}

	public List<SQLRow> getSqlRowList() {
		return sqlRowList;
	}

	public void setSqlRowList(List<SQLRow> sqlRowList) {
		this.sqlRowList = sqlRowList;
	}

	
}

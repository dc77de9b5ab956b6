/*
 * Shows the current purge state of a site as a single-row, read-only table with three localized
 * headers. getColumnValues wraps the one SQLRow from ITransactionDao.getCurPurge in a list. The
 * custom viewer shows value i of that row in column i, fixes all three widths and returns the
 * selection as an array. createTableViewer builds the detail viewer itself when showDetail() is
 * true, and this class leaves showDetail to the base.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dao.ITransactionDao;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ViewPurgeDialog extends BaseMonitorDialog{
	
	public ViewPurgeDialog(Shell parent,Long siteId) {
		super(parent,siteId);
		WorkbenchManager.setHelp(parent,"com.norrolix.monitor.PurgeDialog");
	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("dialog.purge.title");
	}
	
	@Override
	protected Image getImage() {
		return null;
	}

	@Override
	protected CommonTableViewer createTableViewer(Composite topSection){
		CommonTableViewer commonTableViewer = new CommonTableViewer(topSection,SWT.FULL_SELECTION |SWT.MULTI |SWT.BORDER |SWT.V_SCROLL |SWT.H_SCROLL){

			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			public int getTableType() {
				return 1;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				SQLRow sqlRow=(SQLRow)element;
				Object value=sqlRow.getValue(columnIndex);
				return value;
			}

			public Object[] getSelectionElements() {
				StructuredSelection selection = (StructuredSelection)proxy.getSelection();
				return selection.toArray();
			}
			
			protected int getColumnWidth(int columnIndex){
				// Widths 150, 200 and 200 cover the three header columns, and any other index
				// keeps the inherited width.
				switch(columnIndex){
					case 0:
						return 150;
					case 1:
						return 200;
					case 2:
						return 200;
					default:
						return super.getColumnWidth(columnIndex);
				}
			}
		};
		commonTableViewer.getTable().setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		//是否具有下方明细窗口
		if(showDetail()){
			// The detail viewer is built from the main viewer after the main table's layout data
			// is set.
			this.createDetailTableViewer(commonTableViewer);
		}
		return commonTableViewer;
	}
	
	@Override
	protected List<SQLRow> getColumnValues() {
		List<SQLRow> rows =new ArrayList<SQLRow>();
		ITransactionDao transactionDao = DaoFactory.getDao(ITransactionDao.class);
		SQLRow row = transactionDao.getCurPurge(this.siteId);
		// A null from getCurPurge is still added, so the list always holds exactly one element.
		rows.add(row);
		return rows;
	}

	@Override
	protected String[] getColumnNames() {
		String[] names = new String[3];
		for(int i=0;i<3;i++){
			names[i] =Messages.getMessage("dialog.purge.columnname" + i);
		}
		return names;
	}
	
}

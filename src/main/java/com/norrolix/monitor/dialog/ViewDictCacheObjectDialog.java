/*
 * Shows dictionary cache objects for a site in a read-only table dialog with five localized
 * headers. getColumnValues fetches rows from IPerformanceDao on each call and does not keep them.
 * The custom viewer maps column i to value i of each SQLRow, fixes widths for the first three
 * columns and returns the current selection as an array. showDetail returns false.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ViewDictCacheObjectDialog extends BaseMonitorDialog{

	public ViewDictCacheObjectDialog(Shell parentShell,Long siteId) {
		super(parentShell,siteId);
		WorkbenchManager.setHelp(parentShell,"com.norrolix.monitor.DictCacheObjDialog");
	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("dialog.dictcacheobject.title");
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
				// Column i shows value i of the row, so the localized headers must follow the
				// order of the values the DAO returns.
				SQLRow sqlRow = (SQLRow)element;
				Object value = sqlRow.getValue(columnIndex);
				return value;
			}
			
			@Override
			protected int getColumnWidth(int columnIndex){
				// Columns 0, 1 and 2 get widths 80, 75 and 180, and columns 3 and 4 use the
				// inherited width.
				if (columnIndex == 0) {
					return 80;
				} else if (1 == columnIndex) {
					return 75;
				} else if (2 == columnIndex) {
					return 180;
				} 
				
				return super.getColumnWidth(columnIndex);
			}
			
			public Object[] getSelectionElements() {
				// The cast expects the viewer's selection to be a StructuredSelection. toArray
				// gives the selected SQLRow elements and is empty when nothing is selected.
				StructuredSelection selection = (StructuredSelection)proxy.getSelection();
				return selection.toArray();
			}

		};
		// Filling in both directions lets the table grow with the dialog's top section.
		commnoTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return commnoTableViewer;
	}

	@Override
	protected List<SQLRow> getColumnValues() {
		IPerformanceDao performanceDao = DaoFactory.getDao(IPerformanceDao.class);
		List<SQLRow> values = performanceDao.getDictCacheObject(this.siteId);
		return values;
	}

	@Override
	protected String[] getColumnNames() {
		String[] names = new String[5];
		for(int i=0;i<5;i++){
			names[i] = Messages.getMessage("dialog.dictcacheobject.columnname" + i);
		}
		return names;
	}

	@Override
	protected boolean showDetail() {
		return false;
	}

}

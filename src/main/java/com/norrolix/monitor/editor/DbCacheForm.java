/*
 * Shows database caches in a main table and cached database objects in a detail table. initComp
 * fixes the main columns and their widths, loads the detail columns by form type, and links copy
 * to the selection in both tables. createPopupMenuAndToolBar creates the actions before building
 * the two popup menus and the toolbar. Each timer run reads objects with the row filter and caches
 * without it, then replaces the detail rows.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.IDbCacheDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.table.SiteItem;
import com.norrolix.monitor.table.TimeComboContribution;

import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

public class DbCacheForm extends BaseMonitorForm {
	private IDbCacheDao dbCacheDao;
	public DbCacheForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
	}

	protected String getDetailTitle() {
		return Messages.getMessage("monitor.editor.dbCache.detail.title");
	}
	
	protected int getFormType(){
		return 54;
	}

	protected void initComp() {
		contentTableViewer.setDetailWeights(new int[] { 2, 8 });
		contentTableViewer.showDetailComp();
		// main table columns
		ColumnInfo column = null;
		
		column = new ColumnInfo();
		column.setDisplayName(Messages.getMessage("editor.columnname.site"));
		// The site column is always added but visible only in MPP, so the eight cache columns keep
		// numbers 1 to 8.
		column.setDisplay(session.isMpp());
		column.setColNO(0);
		column.setColType(1);
		columns.add(column);
		
		// i runs from 0 to 7, giving eight columns numbered 1 to 8.
		for (int i = 0; i <= 7; i++) {
			column = new ColumnInfo();
			column.setDisplayName(Messages.getMessage("monitor.editor.dbCache.dbCachetv.columnname"+i));
			column.setDisplay(true);
			column.setColNO(i + 1);
			column.setColType(1);

			// The widths by i are: 1 gives 60; 3 and 6 give 135; 4 gives 145; 5 gives 220; 7 gives
			// 200. The remaining cases, 0 and 2, fall to 120.
			switch (i) {
			case 1:
				column.setColWidth(60);
				break;
			case 3:
			case 6:
				column.setColWidth(135);
			    break;
			case 4:
				column.setColWidth(145);
				break;
			case 5:
				column.setColWidth(220);
				break;
			case 7:
				column.setColWidth(200);
				break;
			default:
				column.setColWidth(120);
				break;
			}

			columns.add(column);
		}

		contentTableViewer.setTableViewColumns(columns);

		// detail table columns
		detailColumns = Util.getColumnInfos(getFormType());
		// Outside MPP the first detail column is dropped; a null or empty list is passed on
		// unchanged.
		if (!session.isMpp() && detailColumns != null
				&& detailColumns.size() > 0) {
			detailColumns.remove(0);
		}
		contentTableViewer.setDetailTableViewColumns(detailColumns);

		this.contentTableViewer.getTableViewer().addSelectionChangedListener(
				new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						StructuredSelection selection = (StructuredSelection) event
								.getSelection();

						if (selection.isEmpty()) {
							copyAction.setEnabled(false);
						} else {
							copyAction.setEnabled(true);
						}
					}
				});

		this.contentTableViewer.getDetailTableViewer()
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						StructuredSelection selection = (StructuredSelection) event
								.getSelection();
						if (selection.isEmpty()) {
							copyAction.setEnabled(false);
						} else {
							DataItem item = (DataItem) selection.getFirstElement();
							// Site rows cannot be copied; any other selected row can.
							if(item instanceof SiteItem){
								copyAction.setEnabled(false);
							}else{
							copyAction.setEnabled(true);
						}
					}
					}
				});

	}
	
	protected boolean showDetail(){
		return true;
	}
	
	protected boolean detailSupportMpp(){
		return true;
	}
	
	protected IAction[] getActions() {
		return new IAction[] { new SeparatorAction(), 
				new TimeComboContribution.TimeComboAction(),
				autoRefreshAction, 
				refreshAction,
				new SeparatorAction(),
				copyAction,
				new SeparatorAction(),
				saveToTXTAction, 
				saveToXMLAction};
	}	

	protected void createPopupMenuAndToolBar() {
		// The actions are created before getActions builds the detail menu, so the array holds the
		// new action objects.
		initActions();
		// detail table view
		initPopupMenu(this.contentTableViewer.getDetailTableViewer(),getActions());
		// main table view
		initPopupMenu(this.contentTableViewer.getTableViewer(), new IAction[] { copyAction });
		initToolBar();
		this.toolBarMgr.update(true);
	}
	
	protected TimerTask createTask() {
		return new DbCacheTask();
	}
	
	private class DbCacheTask extends BaseMonitorTimerTask {
		protected void getDatasFromServer() {
			dbCacheDao = DaoFactory.getDao(IDbCacheDao.class);
			// Details are read before the main rows. Only this query gets the row filter
			// conditions; the cache query gets null and -1.
			details = dbCacheDao.getDbObjectCaches(rowFilterCondList,null,
					0,0);
			datas = dbCacheDao.getDbCache(null,-1);
			
		}
		protected void fillFrom(){
			super.fillFrom();
			// Old object rows are cleared before the new ones are set; details must not be null,
			// or toArray throws.
			contentTableViewer.clearDetails();
			contentTableViewer.setDetails(details.toArray(new SQLRow[0]));
		}
	}
}

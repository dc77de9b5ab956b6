/*
 * Shows databases in the main table and instances in a detail table, with copy enabled whenever
 * either table has a selection. initComp adds a site column and six instance columns to the detail
 * columns left by the base setup. The detail popup menu gains a filter action in MPP sessions.
 * Each timer run loads databases with the row filter applied and instances without it, then
 * replaces the detail rows.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dao.IDatabaseDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.TimeComboContribution;

import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

public class DatabaseForm extends BaseMonitorForm {
	private IDatabaseDao databaseDao;
	
	public DatabaseForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
	}

	protected int getFormType(){
		return 14;
	}

	protected String getDetailTitle() {
		return Messages.getMessage("editor.instance.title");
	}
	protected boolean detailSupportMpp(){
		return true;
	}
	protected void initComp(){
		// The base setup runs first, because the code below appends to detailColumns and needs
		// that list to exist already.
		super.initComp();
		
		this.contentTableViewer.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						StructuredSelection selection = (StructuredSelection) event.getSelection();
						if (selection.isEmpty()) {
							copyAction.setEnabled(false);
						} else {
							copyAction.setEnabled(true);
						}
					}
				});
		
		ColumnInfo column = null;
		// detail table columns
		column = new ColumnInfo();
		column.setDisplayName(Messages.getMessage("editor.columnname.site"));
		// The site column is always present but visible only in MPP, so instance columns keep
		// numbers 1 to 6.
		column.setDisplay(session.isMpp());
		column.setColNO(0);
		column.setColType(1);
		detailColumns.add(column);
				// i runs from 0 to 5: six columns whose keys end in "columnname0" to
				// "columnname5", numbered 1 to 6.
				for (int i = 0; i < 6; i++) {
					column = new ColumnInfo();
					column.setDisplayName(Messages.getMessage("editor.instance.columnname"+i));
					column.setDisplay(true);
					column.setColNO(i+1);
					column.setColType(1);
					detailColumns.add(column);
		}
		
		contentTableViewer.setDetailTableViewColumns(detailColumns);

		this.contentTableViewer.getDetailTableViewer().addSelectionChangedListener(
				new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						StructuredSelection selection = (StructuredSelection) event.getSelection();
						if (selection.isEmpty()) {
							copyAction.setEnabled(false);
						} else {
							copyAction.setEnabled(true);
						}
					}
				});
	}
	
	protected void createPopupMenuAndToolBar() {
		// The base menus and toolbar are built first, then the detail table gets its own popup
		// menu from getActions.
		super.createPopupMenuAndToolBar();
		// detail table view
		initPopupMenu(this.contentTableViewer.getDetailTableViewer(),getActions());
	}
		
	protected IAction[] getActions() {
		// MPP sessions put the filter action first; other sessions start with a separator instead.
		if (session.isMpp()) {
			return new IAction[] {filterAction,
								new SeparatorAction(),
								new TimeComboContribution.TimeComboAction(),
								autoRefreshAction, 
								refreshAction,
					            new SeparatorAction(),
					            copyAction,
								new SeparatorAction(),
								saveToTXTAction, 
								saveToXMLAction};
		} else {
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
	}
	
	protected TimerTask createTask() {
		return new DatabaseTask();
	}

	private class DatabaseTask extends BaseMonitorTimerTask {
		
		protected void getDatasFromServer(){
	        databaseDao = DaoFactory.getDao(IDatabaseDao.class);
			// The row filter conditions limit only the database rows; instances are fetched with
			// both arguments null.
			datas = databaseDao.getDatabase(rowFilterCondList, null);
			details = databaseDao.getInstance(null,null);
	}
		
		protected void fillFrom(){
			super.fillFrom();
			// Old instance rows are cleared so that only this run's results remain.
			contentTableViewer.clearDetails();
			contentTableViewer.setDetails(details.toArray(new SQLRow[0]));
	}
	}	
}

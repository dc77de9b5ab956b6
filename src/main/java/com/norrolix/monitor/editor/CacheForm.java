/*
 * Shows cache usage as a main table of caches and a detail table of cache items, and lets the user
 * open a cache item through one of three view actions. initComp builds both column sets and adds
 * selection listeners. The detail listener records the chosen item and site and enables the view
 * action that matches the item's cache name. createPopupMenuAndToolBar calls initActions before
 * building menus, because getActions returns the action fields it creates. Each timer run reads
 * both row sets through ICacheDao, and fillFrom replaces the detail rows.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.action.ViewCachePlnAction;
import com.norrolix.monitor.action.ViewCacheRsAction;
import com.norrolix.monitor.action.ViewCacheSqlAction;
import com.norrolix.monitor.dao.ICacheDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.table.SiteItem;
import com.norrolix.monitor.table.TimeComboContribution;

import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

public class CacheForm extends BaseMonitorForm {
	/**
	 * The three view actions start disabled. In every branch of the detail listener, at most one
	 * of them is enabled.
	 */
	private Action viewCacheSqlAction;
	private Action viewCacheRsAction;
	private Action viewCachePlnAction;

	private ICacheDao cacheDao;
	
	/**
	 * Holds the second value of the last selected non-site detail row, parsed as a long. The view
	 * actions get this form in their constructors and can read it through getCacheItem.
	 */
	private long cacheItem;
	
	public CacheForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
		
	}

	protected String getDetailTitle() {
		return Messages.getMessage("monitor.editor.cache.detail.title");
	}

	protected void initComp() {
		contentTableViewer.setDetailWeights(new int[] { 2, 8 });
		// The detail part is shown at once, to match showDetail returning true.
		contentTableViewer.showDetailComp();
		// main table columns
		ColumnInfo column = null;
		
		column = new ColumnInfo();
		column.setDisplayName(Messages.getMessage("editor.columnname.site"));
		// The site column is always added, though it is visible only in MPP sessions, so the ten
		// cache columns keep column numbers 1 to 10 whether or not a site column is displayed.
		column.setDisplay(session.isMpp());
		column.setColNO(0);
		column.setColType(1);
		columns.add(column);
		
		// i runs from 0 to 9, giving ten columns; for example i = 0 reads the key ending in
		// "columnname0" and gets column number 1.
		for (int i = 0; i <= 9; i++) {
			column = new ColumnInfo();
			column.setDisplayName(Messages.getMessage("monitor.editor.cache.scpCachetv.columnname"+i));
			column.setDisplay(true);
			column.setColNO(i + 1);
			column.setColType(1);

			// Columns for i = 0, 7, 8 and 9 (column numbers 1, 8, 9 and 10) are 120 wide, and the
			// other six are 100 wide.
			switch (i) {
			case 0:
			case 7:
			case 8:
			case 9:
				column.setColWidth(120);
				break;
			default:
				column.setColWidth(100);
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

						// On the main table, the selection only toggles copy.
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
							viewCachePlnAction.setEnabled(false);
							viewCacheRsAction.setEnabled(false);
							viewCacheSqlAction.setEnabled(false);
						} else {
							final DataItem item = (DataItem) selection.getFirstElement();
							// Site rows disable every action and leave cacheItem and the site id
							// as they were.
							if(item instanceof SiteItem){
								copyAction.setEnabled(false);
								viewCachePlnAction.setEnabled(false);
								viewCacheRsAction.setEnabled(false);
								viewCacheSqlAction.setEnabled(false);
							}else{
								copyAction.setEnabled(true);
								SQLRow row = item.getRow();
								Object [] values = row.getValues();
								// Each value goes through String.valueOf before parsing, so an
								// Integer 42 becomes "42" and then 42L. A null value becomes
								// "null", and Long.parseLong throws NumberFormatException before
								// any view action is updated.
								setCacheItem(Long.parseLong(String.valueOf(values[1])));
								// A null name becomes the text "null", which matches no case
								// below, so it disables all three view actions.
								String cacheName = String.valueOf(values[2]);
								// Names are compared ignoring case. Any name other than PLN, RS or
								// SQL disables the three view actions.
								if("PLN".equalsIgnoreCase(cacheName)){
									viewCachePlnAction.setEnabled(true);
									viewCacheRsAction.setEnabled(false);
									viewCacheSqlAction.setEnabled(false);
								} else if("RS".equalsIgnoreCase(cacheName)){
									viewCachePlnAction.setEnabled(false);
									viewCacheRsAction.setEnabled(true);
									viewCacheSqlAction.setEnabled(false);
								}else if("SQL".equalsIgnoreCase(cacheName)){
									viewCachePlnAction.setEnabled(false);
									viewCacheRsAction.setEnabled(false);
									viewCacheSqlAction.setEnabled(true);
								}else{
									viewCachePlnAction.setEnabled(false);
									viewCacheRsAction.setEnabled(false);
									viewCacheSqlAction.setEnabled(false);
								}
								
								setSiteId(item.getSiteID());
							}
						}
					}
				});

	}

	protected void createPopupMenuAndToolBar() {
		// This must run before getActions is read, or the menu array would hold null for the three
		// view actions.
		initActions();
		// detail table view
		initPopupMenu(this.contentTableViewer.getDetailTableViewer(),getActions());
		// main table view
		initPopupMenu(this.contentTableViewer.getTableViewer(),new IAction[] { copyAction });

		
		initToolBar();
		this.toolBarMgr.update(true);
	}
	
	protected boolean showDetail(){
		return true;
	}
	
	protected boolean detailSupportMpp(){
		return true;
	}
	
	protected void initActions(){
		super.initActions();
		
		viewCacheSqlAction = new ViewCacheSqlAction(this);
		viewCacheRsAction = new ViewCacheRsAction(this);
		viewCachePlnAction = new ViewCachePlnAction(this);
		
		viewCachePlnAction.setEnabled(false);
		viewCacheRsAction.setEnabled(false);
		viewCacheSqlAction.setEnabled(false);
	}
	
	/**
	 * The order of this array sets the order of the detail table's popup menu, with separators
	 * between the action groups.
	 */
	protected IAction[] getActions(){
		return new IAction[] { 
        		new TimeComboContribution.TimeComboAction(),
        		autoRefreshAction, 
				refreshAction,
				new SeparatorAction(),
				viewCacheSqlAction,
				viewCacheRsAction,
				viewCachePlnAction,
				new SeparatorAction(),
				copyAction,
				new SeparatorAction(),
				saveToTXTAction,
        		saveToXMLAction,
        		};

	}

	public long getCacheItem() {
		return cacheItem;
	}

	public void setCacheItem(long cacheItem) {
		this.cacheItem = cacheItem;
	}

	protected TimerTask createTask() {
		return new CacheTask();
	}
	
	private class CacheTask extends BaseMonitorTimerTask {
		protected void getDatasFromServer() {
			// The DAO is looked up again on every timer run. Only the detail query receives the
			// row filter conditions; the main query gets null and -1.
			cacheDao = DaoFactory.getDao(ICacheDao.class);
			datas = cacheDao.getScpCache(null,-1);
			details = cacheDao.getCacheItem(rowFilterCondList,null,
					0,0);
		}
		
		protected void fillFrom(){
			super.fillFrom();
			// The old detail rows are cleared before the new ones are set, so rows from the last
			// run do not remain. details must not be null here, or toArray throws.
			contentTableViewer.clearDetails();
			contentTableViewer.setDetails(details.toArray(new SQLRow[0]));
		}
	}
	
	protected int getFormType() {
		// The same number is the key initComp passes to Util.getColumnInfos to load the detail
		// columns.
		return 6;
	}
}

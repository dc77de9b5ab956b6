/*
 * Shows tablespaces in a two-tab monitor form. The first tab is the inherited content table with a
 * data file detail table beneath it, and the second is a table of huge tablespaces. A periodic
 * timer task loads both row sets through a storage DAO that is created on first use, then refills
 * both tables. Selecting a tablespace row fetches that tablespace's data files for the row's site,
 * fills the detail table, and records the tablespace id and name behind public getters. The detail
 * table paints usage bars for its two percentage columns, and getMBSize turns the size strings
 * into megabytes for them.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.util.StringUtil;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.action.ViewPerformanceGraphAction;
import com.norrolix.monitor.dao.IStorageDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.table.MonitorTableViewer;
import com.norrolix.monitor.table.SiteItem;
import com.norrolix.monitor.table.TimeComboContribution;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class TablespaceForm extends BaseMonitorForm {
	/**
	 * Table of the second tab. It is created in createContentSection, gets its columns in initComp
	 * and is refilled on every task run, so all of those depend on it existing first.
	 */
	private MonitorTableViewer hugeTsTableViewer;

	/**
	 * Fetched from DaoFactory on first use by either the selection listener or the timer task,
	 * then shared by both.
	 */
	private IStorageDao storageDao;
	/**
	 * Formats usage percentages with at most three fraction digits, so 33.3333 becomes "33.333".
	 */
	private DecimalFormat valueFormater = new DecimalFormat("###.###");
	private Action viewPerformanceGraphAction;
	/**
	 * Set together with tableSpaceName only after a selected row's data files load without a
	 * ServiceException; if the load fails, the previous values remain.
	 */
	private Long tableSpaceId;
	private String tableSpaceName;

	private TabFolder folder;
	/**
	 * Reassigned to the list fetched on every task run rather than filled in place.
	 */
	private List<SQLRow> hugeDatas = new ArrayList<SQLRow>();

	public TablespaceForm(Composite parent,MonitorObject monitorObject) {
		super(parent,monitorObject);
	}
	
	protected int getFormType() {
		return 11;
	}
	
	/**
	 * Also passes the site map to the huge tablespace table, so createContentSection must already
	 * have built that table.
	 */
	protected void resetSiteMap(){
		super.resetSiteMap();
		hugeTsTableViewer.setSiteMap(siteMap);
	}
	
	protected void createContentSection(FormToolkit toolkit, Composite contentComp) {
		// The first tab holds the inherited content table, and the second holds the huge
		// tablespace table wrapped in an untitled, expanded section.
		folder = new TabFolder(contentComp, SWT.SINGLE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		folder.setLayoutData(gd);
		
		TabItem item1 = new TabItem(folder, SWT.BORDER);
		item1.setText(Messages.getMessage("node.monitor.storage.tablespace.name"));
		// createTableViewer has to run before setControl because it is what creates
		// contentTableViewer.
		createTableViewer(folder);
		item1.setControl(contentTableViewer);

		TabItem item2 = new TabItem(folder, SWT.BORDER);
		item2.setText(Messages.getMessage("huge_tablespace.name"));
		Section hugeSection = toolkit.createSection(folder, Section.NO_TITLE | Section.EXPANDED);
		hugeSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		hugeTsTableViewer = new MonitorTableViewer(hugeSection);
		hugeTsTableViewer.setSortable(true);
		hugeTsTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		hugeSection.setClient(hugeTsTableViewer.getTable());
		item2.setControl(hugeSection);

		// The toolbar actions and the filter panel apply only to the first tab, so switching tabs
		// enables or disables them. The filter panel is shown or hidden only while a filter is
		// active.
		folder.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				if (folder.getSelectionIndex() == 0) {
					selectColumnsAction.setEnabled(true);
					filterAction.setEnabled(true);
					viewPerformanceGraphAction.setEnabled(true);
					if(filtered){
						contentTableViewer.showFilterComp();
					}
				} else {
					selectColumnsAction.setEnabled(false);
					filterAction.setEnabled(false);
					viewPerformanceGraphAction.setEnabled(false);
					if(filtered){
						contentTableViewer.hideFilterComp();
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		// Runs after hugeTsTableViewer exists because initComp sets that table's columns.
		initComp();
		if(!showDetail()){
			contentTableViewer.hideDetailComp();	
		}
	}
	
	protected String getDetailTitle() {
		return Messages.getMessage("editor.tablespace.datafile.title");
	}

	protected void initComp() {
		super.initComp();
		// When the session is not MPP, the first configured column of the huge table is dropped; a
		// null column list is passed on unchanged.
		List<ColumnInfo> hugeColumnInfos = Util.getColumnInfos(42);
		if (!session.isMpp() && hugeColumnInfos != null) {
			hugeColumnInfos.remove(0);
		}
		hugeTsTableViewer.setColumns(hugeColumnInfos);
		contentTableViewer.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// Site rows and empty selections only disable copy. A data row triggers a server
				// call for its data files, and the finally block restores the normal cursor even
				// when that call fails.
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if (selection.isEmpty()) {
					copyAction.setEnabled(false);
				} else {
					DataItem item = (DataItem) selection.getFirstElement();
					if (item instanceof SiteItem) {
						copyAction.setEnabled(false);
					} else {
						copyAction.setEnabled(true);
						SQLRow row = item.getRow();
						Object[] values = row.getValues();
						SWTUtility.showBusyCursor();
						// The site id is recorded before the fetch, so it changes even if the
						// fetch then fails.
						setSiteId(item.getSiteID());
						try {
							if (storageDao == null) {
								storageDao = DaoFactory.getDao(IStorageDao.class);
							}
							// Column 1 of the row holds the tablespace id and column 2 its name. A
							// column 1 value that is not a number throws NumberFormatException,
							// which the ServiceException handler does not catch.
							details = storageDao.getDataFile(Long.parseLong(String.valueOf(values[1])),item.getSiteID());
							contentTableViewer.setDetails(details.toArray(new SQLRow[0]));
							tableSpaceId = Long.parseLong(String.valueOf(values[1]));
							tableSpaceName = String.valueOf(values[2]);
						} catch (ServiceException se) {
							se.printStackTrace();
							ExceptionDialog.showException(
									getShell(),
									Messages.getMessage("error.server.access"),
									se);
						} finally {
							SWTUtility.showNormalCursor();
						}
					}
				}
			}
		});
		// Builds the 18 data file columns, numbered 0 to 17. Each takes its header from a message
		// key ending in its index and a fixed width chosen by that index in the switch.
		ColumnInfo columnInfo = null;
		for (int i = 0; i < 18; i++) {
			columnInfo = new ColumnInfo();
			columnInfo.setDisplay(true);
			columnInfo.setColNO(i);
			columnInfo.setColType(1);
			columnInfo.setDisplayName(Messages.getMessage("editor.tablespace.datafile.columnname" + i));
			switch(i){
			case 0:
				columnInfo.setColWidth(50);
				break;
			case 1:
				columnInfo.setColWidth(200);
				break;
			case 2:
				columnInfo.setColWidth(90);
				break;
			case 3:
				columnInfo.setColWidth(100);
				break;
			case 4:
				columnInfo.setColWidth(90);
				break;
			case 5:
			case 6:
				columnInfo.setColWidth(100);
				break;
			case 7:
			case 8:
				columnInfo.setColWidth(50);
				break;
			case 9:
			case 10:
			case 11:
				columnInfo.setColWidth(80);
				break;
			case 12:
				columnInfo.setColWidth(150);
				break;
			case 13:
			case 14:
				columnInfo.setColWidth(60);
				break;
			case 15:
			case 16:
				columnInfo.setColWidth(150);
				break;
			case 17:
				columnInfo.setColWidth(90);
				break;
			default:
				break;
			}
			detailColumns.add(columnInfo);
		}
		contentTableViewer.setDetailTableViewColumns(detailColumns);
		// In the detail table, copy is enabled whenever any data file row is selected.
		contentTableViewer.getDetailTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if (selection.isEmpty()) {
					copyAction.setEnabled(false);
				} else {
					copyAction.setEnabled(true);
				}
			}
		});
		final Table dataFileTable = (Table) contentTableViewer.getDetailTableViewer().getTable();
		// draws usage bars with percentages into the columns 5 and 6 of the data file table, over
		// the cells' own text, which is not drawn
		dataFileTable.addListener(SWT.EraseItem, new Listener(){
			public void handleEvent(Event e) {
				if(e.index == 5 || e.index == 6) e.detail &= ~SWT.FOREGROUND;
			}
		});
		dataFileTable.addListener(SWT.PaintItem, new Listener(){

			public void handleEvent(Event e) {
				// A paint of either column 5 or column 6 redraws both bars for the row. It reads
				// the total size from column 2, the free size from column 3 and the maximum size
				// from column 4.
				int i = dataFileTable.indexOf((TableItem) e.item);
				if(e.index == 5 || e.index == 6){
					String total_str = dataFileTable.getItem(i).getText(2);
					String free_str = dataFileTable.getItem(i).getText(3);
					String max_bytes_str = dataFileTable.getItem(i).getText(4);
					GC gc = e.gc;
					// Empties the stored text of column 5, so the cell holds no text of its own
					// under the bar and label.
					dataFileTable.getItem(i).setText(5,"");
					Rectangle rect = dataFileTable.getItem(i).getBounds(5);
					String str = "";
					if(StringUtil.isNotEmpty(total_str) && StringUtil.isNotEmpty(free_str)){
						double total = getMBSize(total_str);
						double cur = total - getMBSize(free_str);
						// Used share of the file. A total of "100MB" and free of "25MB" give cur
						// 75 and radio 0.75, shown as "75%"; a zero total is caught below and
						// shown as "0%".
						double radio = cur/total;
						if(total == 0){
							str = "0%";
						}else{
							str = valueFormater.format(radio * 100) + "%";
						}
						int x = 0;
						if(total!=0 && !StringUtil.equals("0%", str)){
							// The fill width rounds up, so 0.75 of a 200 pixel cell fills 150
							// pixels. A zero total or a "0%" label leaves the bar unfilled.
							x = (int) Math.ceil(rect.width*radio);
						}
						gc.setBackground(e.display.getSystemColor(SWT.COLOR_GREEN));
						gc.drawRectangle(rect.x,rect.y+4,rect.width,rect.height-8);
						gc.fillRectangle(rect.x+1, rect.y+5,x,rect.height-9);
					}
					// Right-aligns the label 6 pixels from the cell edge, estimating its width
					// from the average character width. When the sizes are missing, the empty
					// label is drawn and no bar appears.
					int pix = gc.getFontMetrics().getAverageCharWidth() * str.length();
					gc.drawString(str, rect.x+rect.width-pix-6, rect.y+4, true);
					
					dataFileTable.getItem(i).setText(6,"");
					rect = dataFileTable.getItem(i).getBounds(6);
					// Column 6 shows "0%" with no bar when any of the three sizes is missing.
					str = "0%";
					if(StringUtil.isNotEmpty(total_str) && StringUtil.isNotEmpty(free_str) && StringUtil.isNotEmpty(max_bytes_str)){
						String total_p_str = dataFileTable.getItem(i).getText(2);
						double total = getMBSize(total_p_str);
						String cur_str = dataFileTable.getItem(i).getText(3);
						double cur = total - getMBSize(cur_str);
						String max_p_str = max_bytes_str;
						double max_bytes = getMBSize(max_p_str);
						// Measures used space against the maximum size, falling back to the total
						// when the maximum is 0. With 75 MB used and a maximum of "300MB", radio
						// is 0.25, shown as "25%".
						double radio = cur/(max_bytes == 0 ? total : max_bytes);
						if(total == 0){
							str = "0%";
						}else{
							str = valueFormater.format(radio * 100) + "%";
						}
						int x = 0;
						if(total!=0 && !StringUtil.equals("0%", str)){
							x = (int) Math.ceil(rect.width*radio);
						}
						gc.setBackground(e.display.getSystemColor(SWT.COLOR_GREEN));
						gc.drawRectangle(rect.x,rect.y+4,rect.width,rect.height-8);
						gc.fillRectangle(rect.x+1, rect.y+5,x,rect.height-9);
					}
					pix = gc.getFontMetrics().getAverageCharWidth() * str.length();
					gc.drawString(str, rect.x+rect.width-pix-6, rect.y+4, true);
				}
			
			}
		});
	}

	/**
	 * Converts a size string with a TB, GB, MB, KB or B suffix to megabytes: "2GB" gives 2048 and
	 * "512KB" gives 0.5, while a string with none of these suffixes gives 0. The plain B case is
	 * tested last because every other suffix also ends in B. A prefix that is not a number throws
	 * NumberFormatException, and null throws NullPointerException.
	 */
	public static double getMBSize(String value){
		double result = 0;
		if (value.endsWith("TB")) {
			result = Double.valueOf(value.substring(0, value.length() - 2)) * 1024 * 1024;
		} else if (value.endsWith("GB")) {
			result = Double.valueOf(value.substring(0, value.length() - 2)) * 1024;
		} else if (value.endsWith("MB")) {
			result = Double.valueOf(value.substring(0, value.length() - 2));
		} else if (value.endsWith("KB")) {
			result = Double.valueOf(value.substring(0, value.length() - 2)) / 1024;
		} else if (value.endsWith("B")) {
			result = Double.valueOf(value.substring(0, value.length() - 1)) / 1024 / 1024;
		}
		return result;
	}

	/**
	 * Besides the base menus, gives the data file table a popup menu holding only the copy action.
	 */
	protected void createPopupMenuAndToolBar(){
		super.createPopupMenuAndToolBar();
		
		//create detail tableviewer menu
		initPopupMenu(contentTableViewer.getDetailTableViewer(), new IAction[]{copyAction});
	}

	protected IAction[] getActions() {
		return new IAction[] { filterAction, selectColumnsAction,
				new SeparatorAction(),
				new TimeComboContribution.TimeComboAction(),
				autoRefreshAction,
				refreshAction,
				new SeparatorAction(), viewPerformanceGraphAction,
				new SeparatorAction(),	
				copyAction, new SeparatorAction(), saveToTXTAction,saveToXMLAction };
	}

	/**
	 * getActions returns viewPerformanceGraphAction, which stays null until this runs.
	 */
	protected void initActions() {
		super.initActions();
		viewPerformanceGraphAction = new ViewPerformanceGraphAction(this);
	}
	
	protected TimerTask createTask() {
		return new TablespaceTask();
	}
	
	/**
	 * getDatasFromServer loads the tablespace rows under the current row filters plus the full
	 * huge tablespace list, and fillFrom shows both.
	 */
	private class TablespaceTask extends BaseMonitorTimerTask{
		protected void getDatasFromServer() {
			if (storageDao == null) {
				storageDao = DaoFactory.getDao(IStorageDao.class);
			}
			datas = storageDao.getTableSpace(rowFilterCondList, null,0L,0L);
			hugeDatas = storageDao.getHugeTableSpaces();
		}
		
		protected void fillFrom(){
			super.fillFrom();
			// Existing rows are removed before the new array is set, so the huge table shows only
			// the latest fetch.
			hugeTsTableViewer.remove(hugeTsTableViewer.getElements());
			hugeTsTableViewer.setElements(hugeDatas.toArray(new SQLRow[0]));
		}
	}

	public Long getTableSpaceId() {
		return tableSpaceId;
	}

	public String getTableSpaceName() {
		return tableSpaceName;
	}

}

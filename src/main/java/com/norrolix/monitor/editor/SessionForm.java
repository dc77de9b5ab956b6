/*
 * Shows database sessions as a tab folder: one tab holds the current-sessions table with a detail
 * pane, and the other stacks an active-session time-series chart over a session-history table,
 * with one button to toggle between them. A timer task from createTask fetches sessions through
 * ISessionDao, counts them and keeps a running min and max, and fetches history only while the
 * history table is on top. fillFrom then adds a point to the chart and refills the history table.
 * Selecting a row enables the per-session actions, stores the session ID, transaction ID and site,
 * and fills the detail pane. getFormType picks the column layout from the server version, first
 * loading database info into the session if needed.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.chart.chart.ChartPainter;
import com.norrolix.common.chart.chart.TimeSeriesChart;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.model.Database;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.action.SessionCancelAction;
import com.norrolix.monitor.action.SessionCloseAction;
import com.norrolix.monitor.action.ViewCMDHistoryAction;
import com.norrolix.monitor.action.ViewSessionStatAction;
import com.norrolix.monitor.action.ViewStmtsAction;
import com.norrolix.monitor.action.ViewTransactionAction;
import com.norrolix.monitor.dao.ISessionDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.table.MonitorTableViewer;
import com.norrolix.monitor.table.SiteItem;
import com.norrolix.monitor.table.TimeComboContribution;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class SessionForm extends BaseMonitorForm {

	/**
	 * Created disabled in initActions; the selection listener enables it only while a non-site row
	 * is selected.
	 */
	private Action	viewStmtsAction;
	private Action	viewCMDHistoryActioin;

	private ISessionDao	sessionDao;

	/**
	 * Column 1 of the selected row, converted with String.valueOf, so a null cell becomes the text
	 * "null"; exposed through getSessionID.
	 */
	private String				sessionID;
	private Action	viewTransactionAction;
	/**
	 * Column 8 of the selected row, trimmed of leading and trailing whitespace.
	 */
	private String				trxID;

	private TimeSeriesChart sessionTimeSeriesChart;
	/**
	 * Key used both when the chart series is added and when each value is appended, so the two
	 * calls must pass the same string.
	 */
	private static String SESSION_TIMESERIESCHART_ID = "SESSION_TIMESERIESCHART_ID";
	/**
	 * Row count of the last non-null session fetch; a null fetch leaves the previous count in
	 * place.
	 */
	private long activedSessionCount = 0;
	/**
	 * -1 means no reading yet, and the first reading always replaces it.
	 */
	private long minActivedSessionCount = -1;
	/**
	 * Starts at -1 so that a first reading of 0 still becomes the maximum.
	 */
	private long maxActivedSessionCount = -1;
	/**
	 * Decides whether graphComposite or the history table is visible in belowComp.
	 */
	protected StackLayout stackLayout;
	protected Composite graphComposite;
	private MonitorTableViewer sessionHistoryTableViewer;
	
	private Button switchStackBtn;
	/**
	 * Rows from the last history fetch; replaced only while showSessionHistory is true.
	 */
	private List<SQLRow> sessionHistorys = new ArrayList<SQLRow>();
	/**
	 * True while the history table is on top; it gates both the history query and the table
	 * refill, so the extra query runs only when its result is visible.
	 */
	private boolean showSessionHistory = false;

    public SessionForm(Composite parent, MonitorObject monitorObject) {
        super(parent, monitorObject);
        
    }
    
    /**
     * Keeps the history viewer on the same site map as the base form. sessionHistoryTableViewer
     * must already exist, so this depends on createContentSection having run.
     */
    @Override
	protected void resetSiteMap() {
    	super.resetSiteMap();
		this.sessionHistoryTableViewer.setSiteMap(siteMap);
	}

    @Override
	protected void createContentSection(FormToolkit toolkit, Composite contentComp) { 
    	final Section contentSection = toolkit.createSection(contentComp, 
                ExpandableComposite.NO_TITLE | ExpandableComposite.EXPANDED);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        contentSection.setLayoutData(gd);
        
        // The first tab holds the current-sessions table, and the second holds the chart/history
        // stack.
        TabFolder folder = new TabFolder(contentSection,SWT.FILL);
        folder.setLayoutData(gd);
        
        // 当前会话
        TabItem sessionItem = new TabItem(folder,SWT.BORDER);
        sessionItem.setText(Messages.getMessage("form.sessionform.item.cursession"));
        // Must run before setControl because it assigns contentTableViewer.
        createTableViewer(folder);
        sessionItem.setControl(contentTableViewer);
        
        TabItem sessionStatisticItem = new TabItem(folder,SWT.NONE);
        sessionStatisticItem.setText(Messages.getMessage("form.sessionform.item.sessionStatistic"));
        // The statistics tab body is a single white column with no spacing. aboveComp holds the
        // toggle button and belowComp holds the stack.
        Composite sessionStatisticComp = new Composite(folder,SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        sessionStatisticComp.setLayoutData(gridData);
        GridLayout gridLayout = new GridLayout(1,false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginLeft = 0;
        sessionStatisticComp.setLayout(gridLayout);
        sessionStatisticComp.setBackground(ColorFactory.getColor(255, 255, 255));
        
        Composite aboveComp = new Composite(sessionStatisticComp,SWT.NONE);
        aboveComp.setLayout(gridLayout);
        aboveComp.setLayoutData(new GridData(SWT.BEGINNING,SWT.BEGINNING,false,false));
        aboveComp.setBackground(ColorFactory.getColor(255, 255, 255));

        // The label names the view the button switches to; the chart is shown first, so the button
        // starts by offering history.
        switchStackBtn = new Button(aboveComp,SWT.NONE);
        switchStackBtn.setText(Messages.getMessage("form.sessionform.button.switchStack.sessionhistory"));
        GridData switchStackBtnGridData = new GridData(SWT.END,SWT.BEGINNING,false,false);
        switchStackBtnGridData.widthHint = GUIConstant.BUTTON_DEFAULT_WIDTH * 2;
         
        switchStackBtn.setLayoutData(switchStackBtnGridData);
        switchStackBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				switchStack();
			}
		});
        
        Composite belowComp = new Composite(sessionStatisticComp,SWT.NONE);
        belowComp.setLayoutData(gridData);
        stackLayout = new StackLayout();
        belowComp.setLayout(stackLayout);
        // SWT.EMBEDDED is required so that SWT_AWT.new_Frame can host the AWT chart inside this
        // composite.
        graphComposite = new Composite(belowComp, SWT.EMBEDDED);
        graphComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Frame sessionStatisticframe = SWT_AWT.new_Frame(graphComposite);
        sessionTimeSeriesChart = new TimeSeriesChart();
        sessionTimeSeriesChart.setTitle("");
        sessionTimeSeriesChart.setFormat(null, false);
        sessionTimeSeriesChart.createTimeSeriesChart();
        ChartPainter.getInstance().paint(sessionStatisticframe, sessionTimeSeriesChart);
        // This is the series that fillFrom appends to on every timer tick.
        sessionTimeSeriesChart.addSeries(SESSION_TIMESERIESCHART_ID, "Active Session");
        
        // The table shares belowComp with the chart, so the StackLayout decides which one is
        // visible.
        sessionHistoryTableViewer = new MonitorTableViewer(belowComp);
        sessionHistoryTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        String[] sessionHistoryColumnNames = null;
        // Sets the starting column number so that the shared columns line up. MPP adds a site
        // column: 16 names numbered 0..15. Otherwise there are 15 names numbered 1..15. In both
        // cases "column0" gets number 1 and the site column gets 0.
        int i = 0;
        if(session.isMpp()){
        	i=0;
	        sessionHistoryColumnNames = new String[] {
	        		Messages.getMessage("editor.columnname.site"),
	        		Messages.getMessage("editor.session.session.column0"),
	                Messages.getMessage("editor.session.session.column5"),
	                Messages.getMessage("editor.session.session.column6"),
	                Messages.getMessage("editor.session.session.column8"),
	                Messages.getMessage("editor.session.session.column9"),
	                Messages.getMessage("editor.session.session.column10"),
	                Messages.getMessage("editor.session.session.column13"),
	                Messages.getMessage("editor.session.session.column17"),
	                Messages.getMessage("editor.session.session.column18"),
	                Messages.getMessage("editor.session.session.column19"),
	                Messages.getMessage("editor.session.session.column21"),
	                Messages.getMessage("editor.session.session.column22"),
	                Messages.getMessage("editor.session.session.column26"),
	                Messages.getMessage("editor.session.session.column23"),
	                Messages.getMessage("editor.session.session.column24") };
        }else{
        	i=1;
        	sessionHistoryColumnNames = new String[] {
	                Messages.getMessage("editor.session.session.column0"),
	                Messages.getMessage("editor.session.session.column5"),
	                Messages.getMessage("editor.session.session.column6"),
	                Messages.getMessage("editor.session.session.column8"),
	                Messages.getMessage("editor.session.session.column9"),
	                Messages.getMessage("editor.session.session.column10"),
	                Messages.getMessage("editor.session.session.column13"),
	                Messages.getMessage("editor.session.session.column17"),
	                Messages.getMessage("editor.session.session.column18"),
	                Messages.getMessage("editor.session.session.column19"),
	                Messages.getMessage("editor.session.session.column21"),
	                Messages.getMessage("editor.session.session.column22"),
	                Messages.getMessage("editor.session.session.column26"),
	                Messages.getMessage("editor.session.session.column23"),
	                Messages.getMessage("editor.session.session.column24") };
        }
        // Each history column is displayed, has type 1, and takes the next consecutive column
        // number.
        List<ColumnInfo> columnInfos = new ArrayList<ColumnInfo>();
        ColumnInfo columnInfo =null;
        for(String sessionHistoryColumnName:sessionHistoryColumnNames){
        	columnInfo = new ColumnInfo();
        	columnInfo.setDisplayName(sessionHistoryColumnName);
    		columnInfo.setDisplay(true);
    		columnInfo.setColNO(i++);
    		columnInfo.setColType(1);
    		columnInfos.add(columnInfo);
        }

		sessionHistoryTableViewer.setColumns(columnInfos);
		// 默认显示图表
		stackLayout.topControl = graphComposite;
        sessionStatisticItem.setControl(sessionStatisticComp);
        
        // set client
        contentSection.setClient(folder);

        // Runs after the table viewer exists, because initComp attaches its selection listener to
        // contentTableViewer.
        initComp();
    }
        
    /**
     * Toggles between the chart and the history table and updates the button label and flag. If
     * neither is on top, nothing changes except the relayout.
     */
    public void switchStack(){
		if(stackLayout.topControl == sessionHistoryTableViewer.getTable() ){
			stackLayout.topControl = graphComposite;
			switchStackBtn.setText(Messages.getMessage("form.sessionform.button.switchStack.sessionhistory"));
			showSessionHistory = false;
		}else if(stackLayout.topControl == graphComposite){
			stackLayout.topControl = sessionHistoryTableViewer.getTable();
			switchStackBtn.setText(Messages.getMessage("form.sessionform.button.switchStack.sessionstatistic"));
			// The flag is set before refresh(), so any fetch that refresh starts already includes
			// history.
			showSessionHistory = true;
			
			refresh();
		}
		
		// Lays out belowComp again so the StackLayout shows the new top control.
		graphComposite.getParent().layout();
    }

	@Override
	protected void initComp() {
		super.initComp();

		contentTableViewer.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				// With no selection, every row-specific action is disabled.
				if(selection.isEmpty()) {
					copyAction.setEnabled(false);

					viewStmtsAction.setEnabled(false);
					viewCMDHistoryActioin.setEnabled(false);
					viewTransactionAction.setEnabled(false);
					viewSessionStatAction.setEnabled(false);
					
					sessionCancelAction.setEnabled(false);
					sessionCloseAction.setEnabled(false);
				} else {
					DataItem item = (DataItem)selection.getFirstElement();
					// Site rows are group headers. They disable the actions and return early, so
					// sessionID, trxID and site keep their values from the previous selection.
					if (!(item instanceof SiteItem)) {
						copyAction.setEnabled(true);

						viewStmtsAction.setEnabled(true);
						viewCMDHistoryActioin.setEnabled(true);
						viewTransactionAction.setEnabled(true);
						viewSessionStatAction.setEnabled(true);
						
						sessionCancelAction.setEnabled(true);
						sessionCloseAction.setEnabled(true);
					} else {
						copyAction.setEnabled(false);

						viewStmtsAction.setEnabled(false);
						viewCMDHistoryActioin.setEnabled(false);
						viewTransactionAction.setEnabled(false);
						viewSessionStatAction.setEnabled(false);
						
						sessionCancelAction.setEnabled(false);
						sessionCloseAction.setEnabled(false);
						return;
					}

					SQLRow row = item.getRow();
					Object[] values = row.getValues();
					// Column 1 is the session ID and column 8 the transaction ID.
					setSessionID(String.valueOf(values[1]));
					setTrxID(String.valueOf(values[8]).trim());//去除首尾空白

					List<SQLRow> valueRows = new ArrayList<SQLRow>();
					SQLRow valueRow = null;
					ColumnInfo info = null;
					// Builds two-cell name/value rows for the detail pane from columns with
					// isVersionSupport only. A null value stays null and others are trimmed; for
					// example, a column "SQL" with the value " select 1 " gives the row ["SQL",
					// "select 1"].
					for (int i=0, len=columns.size(); i<len; i++) {
						info = columns.get(i);
						if (info.isVersionSupport()) {
							valueRow = new SQLRow(2);
							valueRow.setValue(0, columns.get(i).getDisplayName());
							valueRow.setValue(1, values[columns.get(i).getColNO()]==null
														  ?null
														  :String.valueOf(values[columns.get(i).getColNO()]).trim());
							valueRows.add(valueRow);
						}
					}

					contentTableViewer.setDetails(valueRows.toArray(new SQLRow[0]));

					// The site is recorded last, after the detail pane has been filled.
					setSiteId(item.getSiteID());
				}
			}
		});
		
		ColumnInfo columnInfo = null;
		// Two blank-headed detail columns: 0 for the name and 1 for the value, matching the
		// SQLRow(2) rows built in the selection listener.
		for(int i = 0; i< 2; i++){
			columnInfo = new ColumnInfo();
			columnInfo.setDisplay(true);
			columnInfo.setColNO(i);
			columnInfo.setColType(1);
			columnInfo.setDisplayName("");
			detailColumns.add(columnInfo);
		}
		contentTableViewer.setDetailTableViewColumns(detailColumns);
	}

	@Override
	protected boolean isDetailVertical() {
		return false;
	}

	@Override
	protected String getDetailTitle() {
		return Messages.getMessage("editor.session.detail.title");

	}

	@Override
	protected void createPopupMenuAndToolBar(){
		super.createPopupMenuAndToolBar();

		// Gives the detail table its own popup menu with copy.
		initPopupMenu(contentTableViewer.getDetailTableViewer(), new IAction[]{copyAction});
	}

	
	/**
	 * Turns on filtering, then replaces any existing row filters with a single condition on column
	 * 1 of this form type's column list, and refreshes so the next fetch uses it.
	 */
	public void setSessionFilter(String value) {
		filterAction.setChecked(true);
		setFilter();
		FilterCond filterCond = new FilterCond(1,1,value);
		filterCond.setColName(((ColumnInfo)Util.getColumnInfos(getFormType()).get(1)).getDisplayName());
		List<FilterCond> filterConds = new ArrayList<FilterCond>();
		filterConds.add(filterCond);
		contentTableViewer.addFilters(filterConds);
		// Clearing first makes this the only condition passed to getSessions.
		rowFilterCondList.clear();
		rowFilterCondList.add(filterCond);
		refresh();
	}

	@Override
	protected void initActions() {
		// Every action starts disabled; the selection listener turns them on for session rows.
		super.initActions();
		
		viewStmtsAction = new ViewStmtsAction(this);
		viewStmtsAction.setEnabled(false);
		viewCMDHistoryActioin = new ViewCMDHistoryAction(this);
		viewCMDHistoryActioin.setEnabled(false);
		viewTransactionAction = new ViewTransactionAction(this);
		viewTransactionAction.setEnabled(false);
		viewSessionStatAction = new ViewSessionStatAction(this);
		viewSessionStatAction.setEnabled(false);
		
		sessionCancelAction = new SessionCancelAction(this);
		sessionCancelAction.setEnabled(false);
		sessionCloseAction = new SessionCloseAction(this);
		sessionCloseAction.setEnabled(false);
		
	}

	@Override
	protected IAction[] getActions() {
		// Separators group the actions into filter/columns, time and refresh, session views, copy,
		// cancel/close, and export.
		return new IAction[]{filterAction, selectColumnsAction, new SeparatorAction(),
				new TimeComboContribution.TimeComboAction(), autoRefreshAction, refreshAction, new SeparatorAction(),
				viewSessionStatAction, viewStmtsAction, viewCMDHistoryActioin, viewTransactionAction,
				new SeparatorAction(), copyAction, new SeparatorAction(), sessionCancelAction, sessionCloseAction,
				new SeparatorAction(), saveToTXTAction, saveToXMLAction};
	}

	@Override
	public String getSessionID(){
		return sessionID;
	}
	public void setSessionID(String value){
		sessionID = value;
	}
	@Override
	public String getTrxID(){
		return trxID;
	}
	public void setTrxID(String value){
		trxID = value;
	}
	
	
	@Override
	protected TimerTask createTask() {
		return new SessTask();
	}
	
	
	/**
	 * getDatasFromServer loads rows and updates the counts; fillFrom pushes them into the chart
	 * and history table.
	 */
	private class SessTask extends BaseMonitorTimerTask{
		@Override
		protected void getDatasFromServer() {
			// The DAO is looked up on the first run and reused afterwards.
			if(sessionDao == null){ 
				sessionDao = DaoFactory.getDao(ISessionDao.class);
			}
			// Applies the current row filter conditions, such as the one set by setSessionFilter.
			datas = sessionDao.getSessions(rowFilterCondList, null,0,0);
			if(datas != null){
				activedSessionCount = datas.size();
			}
			if(showSessionHistory){
				sessionHistorys = sessionDao.getSession_history(null,null);
			}
			// The min/max counts follow every reading.
			if(minActivedSessionCount < 0 || activedSessionCount < minActivedSessionCount){
				minActivedSessionCount = activedSessionCount;
			}
			if(activedSessionCount > maxActivedSessionCount){
				maxActivedSessionCount = activedSessionCount;
			}
		}
		@Override
		protected void fillFrom() {
			super.fillFrom();
			if(showSessionHistory){
				// Old rows are removed before the new ones are set, so history is not appended
				// twice.
				sessionHistoryTableViewer.remove(sessionHistoryTableViewer.getElements());
				sessionHistoryTableViewer.setElements(sessionHistorys.toArray(new SQLRow[0]));
			}
			if(sessionTimeSeriesChart != null){
				// Each tick adds a point stamped with the current time, carrying the current count
				// and the running min and max.
				sessionTimeSeriesChart.addValue(SESSION_TIMESERIESCHART_ID, new Date(), activedSessionCount,minActivedSessionCount , maxActivedSessionCount);
			}
			
		}
		
	
	}
	
	/**
	 * Created disabled in initActions and toggled by the selection listener.
	 */
	private Action viewSessionStatAction;

	private Action sessionCancelAction;
	private Action sessionCloseAction;

	@Override
	protected int getFormType() {
		// Ensures the session holds DATABASE before it is read and cast below.
		setDatabaseInfo();
		String version = ((Database)SessionContext.currentSession().get("DATABASE")).getServerVersion();
		long dbsvnNum = StringUtil.parseDBSvnNumber(version);
		// Defaults to layout 1. The SVN-number check may raise it to 1001, and the versionSupport
		// check runs second, so 1002 wins when both match.
		int columnType = 1;	
		if (dbsvnNum >= 75656L )	{
			columnType = 1001;
		}
		if (StringUtil.versionSupport(version, 8,	122565L)) {
			columnType = 1002;
		}
		return columnType;
	}


    /**
     * Loads the database info into the current session if it is not there yet.
     */
    protected void setDatabaseInfo()
    {
        Session   session = getSession();
        // Loads the database only once per session; nothing happens when DATABASE is already
        // stored.
        if (session != null && session.get("DATABASE")==null) {
            IDatabaseDao databaseDao = DaoFactory.getDao(IDatabaseDao.class);
            Database     database  = databaseDao.getDatabase();
            session.set("DATABASE", database);
            // The suspend and mount flags come from the instance status text.
            session.setSuspend("SUSPEND".equals(database.getInstanceStatus()));
            session.setMount("MOUNT".equals(database.getInstanceStatus()));
            String dbversion = database.getServerVersion();
            // Takes the text between the last "-" before the last "trunc" and that "trunc"; for
            // example, "abc-7.1.8trunc" gives "7.1.8". Without "trunc" or a preceding "-", the
            // metadata version is left unchanged.
            int endIndex = dbversion.lastIndexOf("trunc");
            if( endIndex >= 0 ) {
            	int beginIndex = dbversion.substring(0, endIndex).lastIndexOf("-");
            	if( beginIndex >=0 && beginIndex < endIndex ) {
            		session.getSessionMetaData().setDatabaseVersion(dbversion.substring(beginIndex+1, endIndex));
            	}	
            }	
        }
    }
}

/*
 * Shows SQL history from the monitor's SQL dao in a filterable table, with a detail section that
 * holds the selected statement's text and its explain plan. The constructor takes the SqlFilter
 * from the Sql model object, or a new one if the model has none. It then calls startMonitor, which
 * adds a start-time row condition, enables the refresh controls and turns on auto refresh. Each
 * SqlTask run passes the shared rowFilterCondList and the current sqlFilter to
 * ISqlDao.getSqlHistory and stores the result in datas; the table hooks and startMonitor change
 * that list under mutex. Selecting a row stores its session, transaction, execution and node IDs,
 * which the view actions (each built with this form) can read through the getters, and fills the
 * SQL and explain-plan tabs.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.ExplainPlanTabItem;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.action.StatSqlAction;
import com.norrolix.monitor.action.ViewCurSqlNodeAction;
import com.norrolix.monitor.action.ViewSessionAction;
import com.norrolix.monitor.action.ViewSqlNodeHistoryAction;
import com.norrolix.monitor.action.ViewTransactionAction;
import com.norrolix.monitor.dao.ISqlDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.Sql;
import com.norrolix.monitor.model.SqlFilter;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.table.SiteItem;
import com.norrolix.monitor.table.TableViewerWithFilter;
import com.norrolix.monitor.table.TimeComboContribution;
import com.norrolix.tool.dao.IExplainPlanDao;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * SQL管理控制台界面
 * 
 * 
 */
public class SqlForm extends BaseMonitorForm
{
    /**
     * SQL显示文本框
     */
    private SqlTextViewer          textViewer;

    /**
     * 查看Session图标Action
     */
    private Action                 viewSessionAction;

    /**
     * 查看事务图标Action
     */
    private Action                 viewTransactionAction;

    /**
     * SQL统计图标
     */
    private Action                 sqlStatAction;
    
    /**
     * 查看节点SQL执行信息图标
     */
    private Action                 viewSqlNodeHistoryAction;

    /**
     * 查看当前节点正在执行SQL图标Action
     */
    private Action                 viewCurSqlNodeAction;

    /**
     * Looked up again from DaoFactory on every SqlTask run rather than once per form.
     */
    private ISqlDao                sqlDao;

    /**
     * Trimmed text of column 2 of the last selected data row; null until the first such row is
     * selected.
     */
    private String                 sessionID;

    /**
     * Trimmed text of column 3 of the last selected data row.
     */
    private String                 trxID;
    
    /**
     * Trimmed text of column 10 of the last selected data row.
     */
    private String                 execID;
    
    /**
     * Trimmed text of column 14 of the last selected data row.
     */
    private String                 nodeID;

    /**
     * Detail section holding the SQL and explain-plan tabs; it is expanded whenever a data row is
     * selected.
     */
    private Section                sqlSection;

    /**
     * Client-tool flags passed to getSqlHistory on each fetch; setFilter replaces it with a fresh
     * SqlFilter and cancelFilter sets it to null.
     */
    private SqlFilter              sqlFilter;
    
    /**
     * Gates the four tool check boxes below: they are enabled only while this one is checked, and
     * the filter button ignores them when it is unchecked.
     */
    private Button                 showClientSQLCheckBtn;
    private Button                 showManagerSQLCheckBtn;
    private Button                 showMonitorSQLCheckBtn;
    private Button                 showAnalyzerSQLCheckBtn;
    private Button                 showDtsSQLCheckBtn;
    /**
     * Independent of the client check box; it alone sets the JDBC flag.
     */
    private Button                 showJDBCSQLCheckBtn;
    
    private ExplainPlanTabItem     explainPlanTabItem;

    /**
     * Holds the single start-time condition that startMonitor creates, kept so the next call can
     * remove the old one from the table viewer before adding a new one.
     */
    private List<FilterCond>       startTimefilterConds = new ArrayList<FilterCond>();

    /**
     * Field initializers such as startTimefilterConds run only after the super constructor
     * returns, so they are ready by the time startMonitor is called here.
     */
    public SqlForm(Composite parent, MonitorObject monitorObject)
    {
        super(parent, monitorObject);
        sqlFilter = ((Sql)monitorObject).getSqlFilter();
        if (sqlFilter == null)
            sqlFilter = new SqlFilter();
        // Uses contentTableViewer, autoRefreshAction and timeContribution, so it depends on the
        // super constructor having created them.
        startMonitor();
    }
    
    @Override
    protected void createFormContent()
    {
        super.createFormContent();
        // The time combo stays disabled until startMonitor enables it.
        timeContribution.getCombo().setEnabled(false);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.norrolix.monitor.editor.BaseMonitorForm#createTableViewer(org.eclipse.swt
     * .widgets.Composite)
     */
    @Override
    protected void createTableViewer(Composite root)
    {
        // Anonymous subclass that routes the viewer's site, filter and detail hooks back into this
        // form's shared state.
        this.contentTableViewer = new TableViewerWithFilter(root, SWT.NONE)
        {

            @Override
            public void refreshSites()
            {
                try
                {
                    // If the site map cannot be rebuilt, the error is shown and the viewer still
                    // receives whatever siteMap currently holds.
                    resetSiteMap();
                }
                catch (Exception e)
                {
                    ExceptionDialog.showException(getShell(), Messages
                            .getMessage("error.site.get"), e);
                }
                contentTableViewer
                        .setSites(siteMap.values().toArray(new MPPSite[0]));
            }

            @Override
            protected void createDetailSection(FormToolkit toolkit,
                    Composite root)
            {
                // The detail section has two tabs: the SQL text viewer and the explain-plan item.
                sqlSection = toolkit.createSection(root, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
                GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
                sqlSection.setLayoutData(gridData);
                sqlSection.setText(Messages.getMessage("form.sql.section.detail"));
                TabFolder folder = new TabFolder(sqlSection, SWT.FILL);
                GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
                folder.setLayoutData(gd);
                TabItem sqlItem = new TabItem(folder, SWT.BORDER);
                sqlItem.setText(Messages.getMessage("editor.sql.sql.title"));
                textViewer = new SqlTextViewer(folder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
                textViewer.setDocument(new Document());
                // Seeded with blank lines so the read-only widget has content before any row is
                // selected.
                textViewer.setText("\n\n\n\n");
                textViewer.getTextWidget().setFont(JFaceResources.getTextFont());
                gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
                textViewer.getTextWidget().setLayoutData(gridData);
                sqlItem.setControl(textViewer.getControl());
                TabItem explainItem = new TabItem(folder, SWT.BORDER);
                explainItem.setText(Messages.getMessage("form.sql.item.explainPlan"));
                explainPlanTabItem = new ExplainPlanTabItem(folder, SWT.NONE);
                explainItem.setControl(explainPlanTabItem);
                sqlSection.setClient(folder);
            }

            @Override
            protected void onRowFilter(FilterCond[] filterConds)
            {
                // Replaces the whole shared condition list under the lock, so the start-time
                // condition from startMonitor remains only if the given conditions contain it; a
                // null array leaves the list empty. The refresh runs after the lock is released.
                synchronized (SqlForm.this.mutex)
                {
                    rowFilterCondList.clear();
                    if (filterConds != null)
                        rowFilterCondList.addAll(Arrays.asList(filterConds));
                }
                SqlForm.this.refresh();
            }

            @Override
            public void applySites(List<FilterCond> sitefilterConds)
            {
                // Same replace-then-refresh pattern as onRowFilter, but with the site conditions.
                synchronized (SqlForm.this.mutex)
                {
                    rowFilterCondList.clear();
                    if (sitefilterConds != null)
                        rowFilterCondList.addAll(sitefilterConds);
                }
                SqlForm.this.refresh();
            }
            
            @Override
            protected void createFilerSection(FormToolkit toolkit, Composite filterComp)
            {
                // The tool filter section is added below the base filter controls.
                super.createFilerSection(toolkit, filterComp);
                Section section = toolkit.createSection(filterComp, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
                section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                section.setText(Messages.getMessage("from.sql.section.toolFilter"));
                
                Composite filterComposite = toolkit.createComposite(section, SWT.FILL);
                GridLayout gridLayout = new GridLayout(1, false);
                gridLayout.marginTop = 10;
                gridLayout.verticalSpacing = 10;
                filterComposite.setLayout(gridLayout);
    
                GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
                showClientSQLCheckBtn = new Button(filterComposite, SWT.CHECK);
                showClientSQLCheckBtn.setText(Messages.getMessage("from.sql.section.toolFilter.showclientsql"));
                showClientSQLCheckBtn.setLayoutData(gridData);
                showClientSQLCheckBtn.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        // Enabling follows the client box, but each sub-box keeps its checked
                        // state while disabled.
                        boolean enable = ((Button)e.getSource()).getSelection();
                        showManagerSQLCheckBtn.setEnabled(enable);
                        showMonitorSQLCheckBtn.setEnabled(enable);
                        showAnalyzerSQLCheckBtn.setEnabled(enable);
                        showDtsSQLCheckBtn.setEnabled(enable);
                    }
                });
                
                gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
                Composite clientComp = new Composite(filterComposite, SWT.NONE);
                clientComp.setLayoutData(gridData);
                
                gridLayout = new GridLayout();
                gridLayout.numColumns = 2;
                gridLayout.makeColumnsEqualWidth = false;
                clientComp.setLayout(gridLayout);
                
                showManagerSQLCheckBtn = new Button(clientComp, SWT.CHECK);
                showManagerSQLCheckBtn.setText("Manager");
                showManagerSQLCheckBtn.setEnabled(false);
                
                showMonitorSQLCheckBtn = new Button(clientComp, SWT.CHECK);
                showMonitorSQLCheckBtn.setText("Monitor");
                showMonitorSQLCheckBtn.setEnabled(false);
                
                showAnalyzerSQLCheckBtn = new Button(clientComp, SWT.CHECK);
                showAnalyzerSQLCheckBtn.setText("Analyzer");
                showAnalyzerSQLCheckBtn.setEnabled(false);
                
                showDtsSQLCheckBtn = new Button(clientComp, SWT.CHECK);
                showDtsSQLCheckBtn.setText("DTS");
                showDtsSQLCheckBtn.setEnabled(false);
                
                gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
                showJDBCSQLCheckBtn = new Button(filterComposite, SWT.CHECK);
                showJDBCSQLCheckBtn.setText(Messages.getMessage("from.sql.section.toolFilter.showjdbcsql"));
                showJDBCSQLCheckBtn.setLayoutData(gridData);
                
                Button button = new Button(filterComposite, SWT.PUSH);
                button.setText(Messages.getMessage("dialog.basemonitor.filter.button.filter"));
                gridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
                button.setLayoutData(gridData);
                button.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        // Turns the check boxes into sqlFilter flags. For example, if Client and
                        // Monitor are checked and the other tool boxes are not, the flags become
                        // client=true, monitor=true, manager/analyzer/dts=false. If Client is
                        // unchecked, all five client flags become false whatever the sub-boxes
                        // show.
                        if (showClientSQLCheckBtn.getSelection())
                        {
                        	sqlFilter.setShowClientSQL(true);
                            if (showManagerSQLCheckBtn.getSelection())
                            	sqlFilter.setShowManagerSQL(true);
                            else
                            	sqlFilter.setShowManagerSQL(false);
                            if (showMonitorSQLCheckBtn.getSelection())
                            	sqlFilter.setShowMonitorSQL(true);
                            else
                            	sqlFilter.setShowMonitorSQL(false);
                            if (showAnalyzerSQLCheckBtn.getSelection())
                            	sqlFilter.setShowAnalyerSQL(true);
                            else
                            	sqlFilter.setShowAnalyerSQL(false);
                            if (showDtsSQLCheckBtn.getSelection())
                            	sqlFilter.setShowDtsSQL(true);
                            else
                            	sqlFilter.setShowDtsSQL(false);
                        }
                        else
                        {
                        	sqlFilter.setShowClientSQL(false);
                        	sqlFilter.setShowManagerSQL(false);
                        	sqlFilter.setShowMonitorSQL(false);
                        	sqlFilter.setShowAnalyerSQL(false);
                        	sqlFilter.setShowDtsSQL(false);
                        }
                        // The JDBC flag is set from its own box in both branches.
                        if (showJDBCSQLCheckBtn.getSelection())
                        	sqlFilter.setShowJDBCSQL(true);
                        else
                        	sqlFilter.setShowJDBCSQL(false);
                        // Refreshes so the next fetch uses the updated flags.
                        SqlForm.this.refresh();
                    }
                });
                section.setClient(filterComposite);
            }
        };
        contentTableViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    protected void initComp()
    {
        super.initComp();
        // Keeps the row-specific actions and the detail tabs in step with the table selection.
        contentTableViewer.getTableViewer()
                .addSelectionChangedListener(new ISelectionChangedListener()
                {
                    public void selectionChanged(SelectionChangedEvent event)
                    {
                        StructuredSelection selection = (StructuredSelection)event.getSelection();
                        // With nothing selected, copy and every row-specific action are disabled
                        // and the SQL text is cleared.
                        if (selection.isEmpty())
                        {
                            copyAction.setEnabled(false);
                            viewSessionAction.setEnabled(false);
                            viewTransactionAction.setEnabled(false);
                            viewSqlNodeHistoryAction.setEnabled(false);
                            viewCurSqlNodeAction.setEnabled(false);
                            textViewer.getTextWidget().setText("");
                            return;
                        }
                        DataItem item = (DataItem)selection.getFirstElement();
                        // Site rows only group data rows and carry no SQL, so they get the same
                        // disabled state as an empty selection.
                        if (item instanceof SiteItem)
                        {
                            copyAction.setEnabled(false);
                            viewSessionAction.setEnabled(false);
                            viewTransactionAction.setEnabled(false);
                            viewSqlNodeHistoryAction.setEnabled(false);
                            viewCurSqlNodeAction.setEnabled(false);
                            textViewer.getTextWidget().setText("");
                            return;
                        }
                        copyAction.setEnabled(true);
                        SQLRow row = item.getRow();
                        Object[] values = row.getValues();

                        //获得会话ID，事务ID，当前执行语句ID，执行此SQL的节点ID
                        setSessionID(String.valueOf(values[2]).trim());
                        // String.valueOf turns a null cell into the text "null", so a missing ID
                        // is stored as that string, not as null.
                        setTrxID(String.valueOf(values[3]).trim());
                        setExecID(String.valueOf(values[10]).trim());
                        setNodeID(String.valueOf(values[14]).trim());
                        
                        viewSessionAction.setEnabled(true);
                        viewTransactionAction.setEnabled(true);
                        viewSqlNodeHistoryAction.setEnabled(true);      
                        viewCurSqlNodeAction.setEnabled(true);
                        // Redraw is switched off while the text is replaced and switched back on
                        // once it is set.
                        textViewer.getTextWidget().setRedraw(false);
                        // Builds the text from the trimmed values: column 4 always, and columns 5
                        // and 6 only when non-empty, each as a label, a full-width colon, a
                        // newline and an indented value. For example, values 4="select 1", 5=""
                        // and 6="abc" give label3, "select 1", label5, "abc", followed by three
                        // newlines.
                        String data = new StringBuilder()
                                .append(Messages.getMessage("editor.sql.sql.columnname3"))
                                .append("\uFF1A\n  ").append(String.valueOf(values[4]).trim())
                                .toString();
                        if (!StringUtil.isEmpty(String.valueOf(values[5]).trim()))
                        {
                            data = new StringBuilder(data)
                                    .append("\n")
                                    .append(Messages.getMessage("editor.sql.sql.columnname4"))
                                    .append("\uFF1A\n  ")
                                    .append(String.valueOf(values[5]).trim())
                                    .toString();
                        }
                        if (!StringUtil.isEmpty(String.valueOf(values[6]).trim()))
                        {
                            data = new StringBuilder(data)
                                    .append("\n")
                                    .append(Messages.getMessage("editor.sql.sql.columnname5"))
                                    .append("\uFF1A\n  ")
                                    .append(String.valueOf(values[6]).trim())
                                    .toString();
                        }
                        textViewer.getTextWidget().setText(
                                new StringBuilder(data).append("\n\n\n")
                                        .toString());
                        textViewer.getTextWidget().setRedraw(true);
                        sqlSection.setExpanded(true);

                        // Stores the row's site ID on the form before the explain plan is
                        // requested.
                        setSiteId(item.getSiteID());
                        // The plan is fetched for the column 4 text inside this UI-thread
                        // listener; any exception switches the tab to its no-explain state.
                        IExplainPlanDao planDao = DaoFactory.getDao(IExplainPlanDao.class);
                        String explainPlan = ""; 
                        try
                        {
                            explainPlan = planDao.getExplainPlan(String.valueOf(values[4]).trim());
                            explainPlanTabItem.init(explainPlan);
                        }
                        catch(Exception e)
                        {
                            explainPlanTabItem.initNoExplain();
                        }
                    }
                });
    }

    @Override
    public void setFilter()
    {
        // Keeps the base filter behaviour and also resets the tool flags to a fresh SqlFilter.
        super.setFilter();
        this.sqlFilter = new SqlFilter();
    }

    @Override
    public void cancelFilter()
    {
        // After this, sqlFilter is null and SqlTask passes null to getSqlHistory until setFilter
        // or setSqlFilter assigns a new one.
        super.cancelFilter();
        this.sqlFilter = null;
    }

    /**
     * 初始化Action
     */
    protected void initActions()
    {
        // The row-specific actions stay disabled until a data row is selected. Auto refresh,
        // refresh and filter stay disabled until startMonitor enables them.
        super.initActions();
        viewSessionAction = new ViewSessionAction(this);
        viewTransactionAction = new ViewTransactionAction(this);
        sqlStatAction = new StatSqlAction(this);
        viewSqlNodeHistoryAction = new ViewSqlNodeHistoryAction(this);
        viewCurSqlNodeAction = new ViewCurSqlNodeAction(this);
        viewSessionAction.setEnabled(false);
        viewTransactionAction.setEnabled(false);
        viewSqlNodeHistoryAction.setEnabled(false);
        viewCurSqlNodeAction.setEnabled(false);
        this.autoRefreshAction.setEnabled(false); 
        this.refreshAction.setEnabled(false); 
        this.filterAction.setEnabled(false);
    }

    protected IAction[] getActions()
    {
        // Toolbar order; the separator actions split the items into groups, with the time combo
        // placed just before the refresh actions.
        return new IAction[]
                                {
                                    pauseResumeAction,
                                    new SeparatorAction(),
                                    filterAction,
                                    selectColumnsAction,
                                    clearAction,
                                    new SeparatorAction(),
                                    new TimeComboContribution.TimeComboAction(),
                                    autoRefreshAction,
                                    refreshAction,
                                    new SeparatorAction(),
                                    sqlStatAction,
                                    new SeparatorAction(),
                                    viewSessionAction,
                                    viewTransactionAction,
                                    new SeparatorAction(),
                                    viewSqlNodeHistoryAction,
                                    viewCurSqlNodeAction,
                                    new SeparatorAction(),
                                    copyAction,
                                    new SeparatorAction(),
                                    saveToTXTAction,
                                    saveToXMLAction,
                                    new SeparatorAction() };
    }

    public String getSessionID()
    {
        return sessionID;
    }

    public void setSessionID(String sessionID)
    {
        this.sessionID = sessionID;
    }

    @Override
    public String getTrxID()
    {
        return trxID;
    }

    public void setTrxID(String trxID)
    {
        this.trxID = trxID;
    }

    public String getExecID()
    {
        return execID;
    }

    public void setExecID(String execID)
    {
        this.execID = execID;
    }
    
    public String getNodeID()
    {
        return nodeID;
    }

    public void setNodeID(String nodeID)
    {
        this.nodeID = nodeID;
    }

    public SqlFilter getSqlFilter()
    {
        return sqlFilter;
    }

    public void setSqlFilter(SqlFilter sqlFilter)
    {
        this.sqlFilter = sqlFilter;
    }

    /**
     * Returns the datas list itself, the one the last SqlTask run assigned.
     */
    public List<SQLRow> getRowValues()
    {
        return datas;
    }

    public void setRowValues(List<SQLRow> rowValues)
    {
        // The next SqlTask run replaces this list with a newly fetched one.
        this.datas = rowValues;
    }

    @Override
    protected TimerTask createTask()
    {
        // Creates a new SqlTask each time the base form asks for a task.
        return new SqlTask();
    }

    private class SqlTask extends BaseMonitorTimerTask
    {
        protected void getDatasFromServer()
        {
            sqlDao = DaoFactory.getDao(ISqlDao.class);
            // Passes the shared condition list and the current sqlFilter; the remaining arguments
            // are always null, 0 and 0.
            datas = sqlDao.getSqlHistory(rowFilterCondList, sqlFilter, null,
                    0L, 0L);

        }
    }

    protected int getFormType()
    {
        return 0;
    }
    /**
     * Creates a condition on column 7 holding the current date-time, so only SQL from the start of
     * monitoring is shown. It swaps this condition into the viewer in place of the previous one,
     * adds it to the shared list under mutex, then enables the controls disabled in initActions
     * and createFormContent and starts auto refresh.
     */
    @Override
    public void startMonitor()
    {
        // 只显示从开始监控时刻起的SQL
        FilterCond filterCond = new FilterCond(7, 7,
               DateUtil.getDateTime());
        // The condition shows the display name of column 7 from column set 0.
        filterCond.setColName(((ColumnInfo)Util.getColumnInfos(0).get(7)).getDisplayName());
        contentTableViewer.removeFilter(startTimefilterConds);
        startTimefilterConds.clear();
        startTimefilterConds.add(filterCond);
        if(startTimefilterConds != null && startTimefilterConds.size() >0)
        {
            synchronized (mutex)
            {
                rowFilterCondList.addAll(startTimefilterConds);
            }
            contentTableViewer.addFilters(startTimefilterConds); 
        }

        autoRefreshAction.setEnabled(true);
        refreshAction.setEnabled(true);
        timeContribution.getCombo().setEnabled(true);
        // Checks auto refresh before enabling it, so the toolbar state matches the running
        // refresh.
        autoRefreshAction.setChecked(true);
        filterAction.setEnabled(true);
        enableAutoRefresh();
    }
}

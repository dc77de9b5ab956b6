/*
 * Base SWT composite for monitor windows: it builds a form with a header toolbar, a filterable
 * table viewer with an optional detail pane, and a table popup menu, all driven by one list of
 * actions. Data refresh runs on a daemon Timer. A subclass supplies tasks through createTask; each
 * task fetches rows under mutex on the timer thread, then hands them to the UI thread with
 * asyncExec. Row, site and start-time filter conditions share rowFilterCondList, which is guarded
 * by mutex. The text and XML exports run as ProgressDialog tasks over the map built by
 * getSaveTableViewer.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.action.ClearAction;
import com.norrolix.monitor.action.CopyAction;
import com.norrolix.monitor.action.FilterAction;
import com.norrolix.monitor.action.PauseResumeAction;
import com.norrolix.monitor.action.SaveToTXTAction;
import com.norrolix.monitor.action.SaveToXMLAction;
import com.norrolix.monitor.action.SelectColumnsAction;
import com.norrolix.monitor.dao.IMPPMonitorDao;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.MonitorTableViewer;
import com.norrolix.monitor.table.TableViewerWithFilter;
import com.norrolix.monitor.table.TimeComboContribution;
import com.norrolix.monitor.table.TimeComboContribution.TimeComboAction;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * 各项监控窗口的基类。
 */
@SuppressWarnings("deprecation")
public class BaseMonitorForm extends AbstractMonitorForm {

	/**
	 * Header toolbar manager. It is assigned in createFormContent before createPopupMenuAndToolBar
	 * fills it, so it must not be replaced after construction.
	 */
	public IToolBarManager toolBarMgr;

	/**
	 * Written into the export headers. When it is empty, the text export skips its server line,
	 * while the XML export still writes an empty server attribute.
	 */
	protected String serverName = "";
	protected MonitorObject monitorObject;

	protected Action saveToTXTAction;
	protected Action saveToXMLAction;
	protected Action selectColumnsAction;
	protected Action pauseResumeAction;
	protected TimeComboContribution timeContribution;
	protected Action filterAction;
	protected Action clearAction;

	/** 定时刷新 */
	public Timer timer;
	/**
	 * The periodic refresh task, or null when auto refresh is off. enableAutoRefresh and
	 * disableAutoRefresh toggle it, and a change in the time combo replaces it only while it is
	 * non-null.
	 */
	public TimerTask repeatTask;
	/**
	 * Refresh period in milliseconds, 15 seconds at start. The time combo supplies seconds, which
	 * updatePeriod multiplies by 1000.
	 */
	private int period = 15 * 1000;

	/** 锁定对象 */
	protected Object mutex;
	/** 定时刷新是否停止（窗口已销毁） */
	protected boolean stop = false;

	/**
	 * Main table columns, filled by initComp from the form type. Outside MPP the first column is
	 * removed. getSaveTableViewer compares row lengths against its size.
	 */
	protected List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
	/**
	 * Columns of the detail table. getSaveTableViewer uses them as the header of the second
	 * exported table.
	 */
	protected List<ColumnInfo> detailColumns = new ArrayList<ColumnInfo>();
	/**
	 * Rows that getDatasFromServer in a subclass task fills. fillFrom then copies them into the
	 * viewer on the UI thread.
	 */
	protected List<SQLRow> datas = new ArrayList<SQLRow>();
	/**
	 * Detail rows. They are exported only when the list is non-empty.
	 */
	protected List<SQLRow> details = new ArrayList<SQLRow>();

	/**
	 * Combined filter conditions read during a fetch. It holds conditions from the filter pane,
	 * from site selection and from the start time. Every change here is made while holding mutex.
	 */
	protected List<FilterCond> rowFilterCondList = new ArrayList<FilterCond>();

	private String graphType;

	protected TableViewerWithFilter contentTableViewer;

	/**
	 * Maps site id to site. It stays null until resetSiteMap first runs; a timer task reloads it
	 * whenever the session is MPP and the map is null or empty.
	 */
	protected HashMap<Long, MPPSite> siteMap = null;

	private IMPPMonitorDao monDao = DaoFactory.getDao(IMPPMonitorDao.class);

	/**
	 * The site conditions last applied, kept apart so they can be removed from rowFilterCondList
	 * exactly before new ones are added.
	 */
	private List<FilterCond> sitefilterConds = new ArrayList<FilterCond>();

	/**
	 * Start-time conditions. stopMonitor removes them from both rowFilterCondList and the viewer.
	 */
	protected List<FilterCond> startTimefilterConds = new ArrayList<FilterCond>();

	/**
	 * Set through setFiltered.
	 */
	protected boolean filtered = false;

	/**
	 * 重新获取站点信息，更新siteMap
	 * 只在mpp环境下调用
	 */
	protected void resetSiteMap() {
		// Binds this form's session to the calling thread before the DAO query, since this runs on
		// the timer thread as well as the UI thread.
		SessionContext.setCurrentSession(getSession());
		// The map is replaced before the query. If getSites throws, siteMap is left as a new empty
		// map. A null or empty result also leaves it empty, and a duplicate id keeps the last site
		// listed.
		siteMap = new HashMap<Long, MPPSite>();
		List<MPPSite> siteList = monDao.getSites();
		if (siteList != null && siteList.size() > 0) {
			for (MPPSite tsite : siteList) {
				siteMap.put(Long.valueOf(tsite.getId()), tsite);
			}
		}
		contentTableViewer.setSiteMap(siteMap);
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 */
	public BaseMonitorForm(Composite parent, MonitorObject mo) {
		// createFormContent runs before timer and mutex are assigned, so nothing it triggers,
		// including subclass overrides, may use either field during construction.
		super(parent, SWT.NONE);
		stop = false;
		this.monitorObject = mo;
		createFormContent();
		// A daemon timer, so its thread does not keep the JVM alive.
		timer = new Timer(true);
		mutex = new Object();
		// On dispose, stop makes queued UI runnables and running tasks return early, and both the
		// task and the timer are cancelled. After timer.cancel, any further timer.schedule call
		// throws IllegalStateException.
		addDisposeListener(new DisposeListener() {

			public void widgetDisposed(final DisposeEvent e) {
				stop = true;
				if (repeatTask != null) {
					repeatTask.cancel();

				}
				if (timer != null) {
					timer.cancel();
				}

			}
		});
	}

	/**
	 * Create content
	 */
	protected void createFormContent() {
		setLayout(new FillLayout());
		// The toolkit is disposed together with this composite so the colours and resources it
		// owns are released.
		final FormToolkit toolkit = new FormToolkit(getDisplay());
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		MonitorForm form = new MonitorForm(this, toolkit.getOrientation());
		form.setBackground(toolkit.getColors().getBackground());
		form.setForeground(toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE"));
		form.setFont(JFaceResources.getHeaderFont());

		Color top = toolkit.getColors().getColor("org.eclipse.ui.forms.H_GRADIENT_END");
		Color bot = toolkit.getColors().getColor("org.eclipse.ui.forms.H_GRADIENT_START");
		// Vertical gradient from top to bottom across 100 percent of the title height.
		form.setTextBackground(new Color[] { top, bot }, new int[] { 100 }, true);
		form.setHeadColor("org.eclipse.ui.forms.H_BOTTOM_KEYLINE1", toolkit.getColors().getColor("org.eclipse.ui.forms.H_BOTTOM_KEYLINE1"));
		form.setHeadColor("org.eclipse.ui.forms.H_BOTTOM_KEYLINE2", toolkit.getColors().getColor("org.eclipse.ui.forms.H_BOTTOM_KEYLINE2"));
		form.setHeadColor("org.eclipse.ui.forms.H_H_HOVER_LIGHT", toolkit.getColors().getColor("org.eclipse.ui.forms.H_H_HOVER_LIGHT"));
		form.setHeadColor("org.eclipse.ui.forms.H_H_HOVER_FULL", toolkit.getColors().getColor("org.eclipse.ui.forms.H_H_HOVER_FULL"));
		form.setHeadColor("org.eclipse.ui.forms.TB_TOGGLE", toolkit.getColors().getColor("org.eclipse.ui.forms.TB_TOGGLE"));
		form.setHeadColor("org.eclipse.ui.forms.TB_TOGGLE_HOVER", toolkit.getColors().getColor("org.eclipse.ui.forms.TB_TOGGLE_HOVER"));
		form.setSeparatorVisible(true);
		toolBarMgr =  createToolBarManager(form);
		
		Composite root = form.getBody();
		GridLayout gridLayout = new GridLayout(1, true);
		root.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		root.setLayoutData(gridData);

		// The table and its columns are built before the actions. The selection listener added in
		// initComp reads copyAction only when a selection occurs, which is after initActions has
		// run.
		createContentSection(toolkit, root);

		createPopupMenuAndToolBar();

	}
	
	protected IToolBarManager createToolBarManager(MonitorForm form) {
		IToolBarManager toolBarManager = form.getToolBarManager();
		// Assumes the form's manager is a ToolBarManager; any other type fails here with
		// ClassCastException.
		ToolBar toolbar = ((ToolBarManager) toolBarManager).getControl();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		toolbar.setLayoutData(gd);
		return toolBarManager;
	}

	/**
	 * Create contents of form expansion bar area
	 * 
	 * @param toolkit
	 * @param parent
	 */
	protected void createContentSection(FormToolkit toolkit, Composite parent) {
		// initComp sets columns on contentTableViewer, so the viewer must exist first.
		createTableViewer(parent);
		initComp();
		if (!showDetail()) {
			contentTableViewer.hideDetailComp();
		}
	}

	protected void createTableViewer(Composite parent) {
		// Anonymous viewer that forwards its title, layout, detail and filter hooks to the
		// overridable methods of this form.
		contentTableViewer = new TableViewerWithFilter(parent, SWT.NONE) {

			@Override
			protected String getTitle() {
				return BaseMonitorForm.this.getTitle();
			}

			@Override
			public void refreshSites() {
				try {
					// On failure the error dialog is shown. Because resetSiteMap replaces the map
					// before querying, setSites then receives an empty array.
					resetSiteMap();
				} catch (Exception e) {
					ExceptionDialog.showException(getShell(), Messages.getMessage("error.site.get"), e);
				}
				contentTableViewer.setSites(siteMap.values().toArray(new MPPSite[0]));
			}

			@Override
			protected boolean isVertical() {
				return BaseMonitorForm.this.isDetailVertical();
			}

			@Override
			protected String getDetailTitle() {
				return BaseMonitorForm.this.getDetailTitle();
			}

			@Override
			public boolean detailSupportMpp() {
				return BaseMonitorForm.this.detailSupportMpp();
			}

			@Override
			protected void onRowFilter(FilterCond[] filterConds) {
				// Replaces the list under mutex so a running fetch never sees a half-built list.
				// Clearing also drops any site and start-time conditions it held, and refresh then
				// schedules one immediate fetch.
				synchronized (BaseMonitorForm.this.mutex) {
					rowFilterCondList.clear();
					if (filterConds != null) {
						rowFilterCondList.addAll(Arrays.asList(filterConds));
					}
				}
				BaseMonitorForm.this.refresh();
			}

			@Override
			public void applySites(List<FilterCond> tempSiteFilterConds) {
				synchronized (BaseMonitorForm.this.mutex) {
					// Removes only the previous site conditions, matched by FilterCond equals,
					// before storing and adding the new set. A null argument just removes the old
					// ones.
					rowFilterCondList.removeAll(sitefilterConds);
					sitefilterConds.clear();
					if (tempSiteFilterConds != null) {
						sitefilterConds.addAll(tempSiteFilterConds);
						rowFilterCondList.addAll(sitefilterConds);
					}
				}
				BaseMonitorForm.this.refresh();

			}

			@Override
			protected MonitorTableViewer createTableViewer(Composite parent) {

				// The inner table viewer comes from doCreateContentTableViewer, which subclasses
				// can override to return a specialised viewer.
				return doCreateContentTableViewer(parent);
			}
		};
		contentTableViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	}

	protected MonitorTableViewer doCreateContentTableViewer(Composite parent) {
		return new MonitorTableViewer(parent);
	}

	protected boolean detailSupportMpp() {
		return false;
	}

	protected String getTitle() {
		return "";
	}

	protected String getDetailTitle() {
		return "";
	}

	protected boolean isDetailVertical() {
		return true;
	}

	/**
	 * When false, createContentSection hides the detail pane after initComp.
	 */
	protected boolean showDetail() {
		return true;
	}

	protected void createPopupMenuAndToolBar() {
		// getActions returns the action fields, so they must be created before the menu and
		// toolbar read them.
		initActions();

		if (contentTableViewer != null) {
			initPopupMenu(contentTableViewer.getTableViewer(), getActions());
		}

		initToolBar();
		// update(true) forces the toolbar to rebuild so the newly added items appear.
		toolBarMgr.update(true);
	}

	/**
	 * 设置过滤
	 */
	public void setFilter() {
		contentTableViewer.showFilterComp();
		// Showing the pane does not change the conditions; they change only when the viewer calls
		// onRowFilter.
		if (rowFilterCondList == null) rowFilterCondList = new ArrayList<FilterCond>();
	}

	/**
	 * 取消过滤
	 */
	public void cancelFilter() {
		// Hides the pane, empties the shared list under mutex and clears the viewer's filters. No
		// refresh is scheduled here.
		contentTableViewer.hideFilterComp();
		synchronized (mutex) {
			rowFilterCondList.clear();
		}
		contentTableViewer.clearFilters();
	}

	/**
	 * 清除视图数据
	 */
	public void clear() {
		IPerformanceDao performanceDao = DaoFactory.getDao(IPerformanceDao.class);
		try {
			// Clears only after confirmation, keyed by getFormType, which is -1 unless overridden.
			// refresh runs whether or not the user confirmed.
			if (SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("error.clear.confirm"))) {
				performanceDao.clearTable(getFormType());
			}
			refresh();
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("error.clear.fail"), e);
		}
	}

	/**
	 * 设置监控是否过滤
	 * 
	 * @param filtered
	 */
	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	/**
	 * Initialize the actions.
	 */
	@Override
	protected void initActions() {
		super.initActions();
		this.saveToTXTAction = new SaveToTXTAction(this);
		this.saveToXMLAction = new SaveToXMLAction(this);
		this.selectColumnsAction = new SelectColumnsAction(this);
		this.pauseResumeAction = new PauseResumeAction(this);
		// The combo holds the period in seconds. Each text change is fed to updatePeriod.
		this.timeContribution = new TimeComboContribution("RefreshTime") {

			@Override
			protected void textModified(final ModifyEvent e) {
				updatePeriod(e);
			}

			private void updatePeriod(final TypedEvent e) {
				Combo combo = (Combo) e.getSource();
				String text = combo.getText();
				// Empty text falls back to the selected item; with no selection the change is
				// ignored.
				if (StringUtil.isEmpty(text)) {
					if (combo.getSelectionIndex() == -1) {
						return;
					}
					text = combo.getItem(combo.getSelectionIndex());
				}
				// For example "30" gives 30000 ms. Non-numeric text throws NumberFormatException
				// out of the listener.
				int newPeriod = Integer.parseInt(text) * 1000;
				if (newPeriod == period) {
					return;
				}
				period = newPeriod;
				// Reschedules only while auto refresh is on. The new task runs at once and then
				// every period. When auto refresh is off, the new period takes effect at the next
				// enableAutoRefresh.
				if (repeatTask != null) {
					repeatTask.cancel();
					repeatTask = createTask();
					timer.schedule(repeatTask, 0, period);
				}
			}

		};

		this.filterAction = new FilterAction(this);
		this.clearAction = new ClearAction(this);
	}

	/**
	 * Subclasses that use refresh or auto refresh must override this and return a new task on each
	 * call, because a TimerTask can be scheduled only once.
	 */
	protected TimerTask createTask() {
		return null;
	}

	/**
	 * Initialize the tool bar.
	 */
	protected void initToolBar() {
		// Separator markers become toolbar separators and the time marker becomes the combo
		// contribution. Clear is left out in MPP sessions and Copy is always left out.
		IAction[] actions = getActions();
		if (actions != null) {
			for (IAction action : actions) {
				if (action instanceof SeparatorAction) {
					toolBarMgr.add(new Separator());
				} else if (action instanceof TimeComboAction) {
					toolBarMgr.add(timeContribution);
				} else if (action instanceof ClearAction && session.isMpp()) {
					continue;
				} else if (action instanceof CopyAction) {
					continue;
				} else {
					toolBarMgr.add(action);
				}
			}
		}
	}

	protected IAction[] getActions() {
		// Default action order, shared by the toolbar and the popup menu. Subclasses override it
		// to add Filter, Clear, Copy and similar actions.
		return new IAction[] { new TimeComboAction(), autoRefreshAction, refreshAction, new SeparatorAction(),
				saveToTXTAction, saveToXMLAction };
	}

	/**
	 * 初始化表格右键菜单
	 * 
	 * @param tv
	 * @param actions
	 */
	protected void initPopupMenu(final CommonTableViewer tv, final IAction[] actions) {
		// create PopupMenu
		MenuManager tablePopupMenuMgr = new MenuManager();
		// Unlike the toolbar, the menu keeps Copy but skips the time combo marker, and it also
		// skips Clear in MPP sessions.
		if (actions != null) {
			for (IAction action : actions) {
				if (action instanceof SeparatorAction) {
					tablePopupMenuMgr.add(new Separator());
				} else if (action instanceof ClearAction && session.isMpp()) {
					continue;
				} else if (action instanceof TimeComboAction) {
					continue;
				} else {
					tablePopupMenuMgr.add(action);
				}
			}
		}
		Control table = tv.getTable();
		// The menu is attached to the main table control only.
		table.setMenu(tablePopupMenuMgr.createContextMenu(table));

	}

	/**
	 * 根据不同的监控选项画相应的图
	 * 
	 * @param contentSection
	 */
	protected void createGraph(final Section contentSection) {
	}

	/**
	 * 取得监控显示形式
	 * 
	 * @return
	 */
	protected int getFormType() {
		return -1;
	}

	protected void initComp() {
		columns = Util.getColumnInfos(getFormType());
		// Outside MPP the first column is removed. If Util returns null, setTableViewColumns
		// receives null.
		if (!session.isMpp() && columns != null && columns.size() > 0) {
			columns.remove(0);
		}

		if (contentTableViewer != null) {
			contentTableViewer.setTableViewColumns(columns);
			contentTableViewer.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {

				public void selectionChanged(final SelectionChangedEvent event) {
					StructuredSelection selection = (StructuredSelection) event.getSelection();
					// Copy is enabled exactly when the main table has a selection.
					if (selection.isEmpty()) {
						copyAction.setEnabled(false);
					} else {
						copyAction.setEnabled(true);
					}
				}

			});
		}

	}

	@Override
	protected Object[] getCopyElements() {
		// Copies the main table selection when that table has focus. Otherwise it copies the
		// detail selection if a detail viewer exists, and otherwise returns null.
		Control c = getDisplay().getFocusControl();
		Object[] elements = null;
		if (c == contentTableViewer.getTableViewer().getTable()) {
			elements = contentTableViewer.getTableViewer().getSelectionElements();
		} else if (contentTableViewer.getDetailTableViewer() != null) {
			elements = contentTableViewer.getDetailTableViewer().getSelectionElements();
		}
		return elements;
	}

	/**
	 * Auto refresh the results
	 */
	@Override
	public void enableAutoRefresh() {
		// Repeated calls do nothing while a task is set. The first run starts with no delay.
		if (repeatTask == null) {
			repeatTask =  createTask();
			timer.schedule(repeatTask, 0, period);
		}
	}

	/**
	 * Auto refresh the results
	 */
	@Override
	public void disableAutoRefresh() {
		if (repeatTask != null) {
			// Cancelling stops future runs; a run already in progress finishes.
			repeatTask.cancel();
			repeatTask = null;
		}
	}

	public List<ColumnInfo> getColumnInfos() {
		return columns;
	}

	public void setColumnInfos(List<ColumnInfo> columnInfos) {
		// Only the viewer receives the new list; the columns field returned by getColumnInfos and
		// used by the exports keeps its old value.
		contentTableViewer.setTableViewColumns(columnInfos);
		// The current rows are set again so they are redrawn under the new columns, then filters
		// and layout are refreshed.
		if (datas != null) contentTableViewer.getTableViewer().setElements(datas.toArray(new SQLRow[0]));
		contentTableViewer.refreshFilter();
		contentTableViewer.layout();
	}

	/**
	 * refresh
	 */
	@Override
	public void refresh() {
			// A one-off immediate fetch on the same timer, independent of any periodic task.
			timer.schedule(createTask(), 0);
	}

	/**
	 * 提供SessionID，让其他窗口可以使用本窗口取得的数据
	 * 
	 * @return
	 */
	public String getSessionID() {
		// Returns null by default; subclasses expose the session, transaction or thread id of
		// their selected row so other windows can use it.
		return null;
	}

	/**
	 * 提供TrxID，让其他窗口可以使用本窗口取得的数据
	 * 
	 * @return
	 */
	public String getTrxID() {
		return null;
	}

	/**
	 * 线程ID，让其他窗口可以使用本窗口取得的数据
	 * 
	 * @return
	 */
	public String getThreadID() {
		return null;
	}

	/**
	 * 本窗口监控内容
	 * 
	 * @return
	 */
	public MonitorObject getMonitorObject() {
		return monitorObject;
	}

	public void setMonitorObject(MonitorObject monitorObject) {
		this.monitorObject = monitorObject;
	}

	public void saveToExcel(String fileName) throws IOException {

	}

	/**
	 * A refresh task. Subclasses implement getDatasFromServer to fill datas and details on the
	 * timer thread.
	 */
	public abstract class BaseMonitorTimerTask extends TimerTask {

		abstract protected void getDatasFromServer();

		protected void fillFrom() {
			// Runs only on the UI thread through asyncExec. It replaces all viewer rows with a
			// snapshot array of datas.
			contentTableViewer.clearDatas();
			contentTableViewer.setDatas(datas.toArray(new SQLRow[0]));
		}

		@Override
		public void run() {
			SessionContext.setCurrentSession(getSession());
			try {
				
					// For the fetch, the site conditions are appended and then removed. Because
					// removeAll drops every equal entry, the list holds no site conditions after a
					// run, including any added by applySites; each run re-adds them from
					// sitefilterConds.
					synchronized (mutex) {
					if (sitefilterConds != null && sitefilterConds.size() > 0) {
						rowFilterCondList.addAll(sitefilterConds);
					}
					// In MPP, sites are reloaded only when none are known. The viewer's site list
					// is updated later on the UI thread.
					if (session.isMpp() && (siteMap == null||siteMap.size()==0)) {
						resetSiteMap();
						getDisplay().asyncExec(new Runnable() {
							public void run() {
								// The form may be disposed between posting and running, so the
								// runnable returns without touching widgets.
								if (stop || getShell() == null || getShell().isDisposed()) {
									return;
								}
								contentTableViewer.setSites(siteMap.values().toArray(new MPPSite[0]));
							}
						});
					}
					getDatasFromServer();
					if (sitefilterConds != null && sitefilterConds.size() > 0) {
						rowFilterCondList.removeAll(sitefilterConds);
					}
					}
					
					// If disposal happened during the fetch, nothing is posted to the display.
					if (stop) return;
					getDisplay().asyncExec(new Runnable() {
						public void run() {
							if (stop || getShell() == null || getShell().isDisposed()) {
								return;
							}
							fillFrom();
						}
					});

			} catch (final Exception dae) {
				dae.printStackTrace();
				// Any failure cancels this task, so periodic refresh stops. repeatTask still
				// refers to it, so enableAutoRefresh does nothing until disableAutoRefresh resets
				// the field.
				cancel();
				// An SWTException is only printed, with no dialog.
				if (dae instanceof SWTException) {
					return;
				}
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						ExceptionDialog.showException(getShell(), Messages.getMessage("error.server.access"), dae);
					}
				});
			}
		}

	}

	public void startMonitor() {
	}

	public void stopMonitor() {
		// Removes the start-time conditions from the shared list and the viewer, disables the
		// refresh, combo and filter controls, and stops auto refresh.
		if (startTimefilterConds != null && startTimefilterConds.size() > 0) {
			synchronized (mutex) {
				rowFilterCondList.removeAll(startTimefilterConds);
			}
			contentTableViewer.removeFilter(startTimefilterConds);
		}
		autoRefreshAction.setEnabled(false);
		refreshAction.setEnabled(false);
		timeContribution.getCombo().setEnabled(false);
		autoRefreshAction.setChecked(false);
		filterAction.setEnabled(false);
		disableAutoRefresh();
	}

	public void saveToTXT(final String fileName) throws IOException {

		ProgressDialog.Task task = new ProgressDialog.Task() {
			// Progress is counted in 20 units.
			int totalWork = 20;

			@Override
			public int getTotalWork() {
				return totalWork;
			}

			public void run() throws Exception {
				int worked = 0;
				PrintStream out = null;
				try {
					// 开始写入文件
					FileUtil.ensureFileExists(fileName);
					// FileOutputStream truncates any existing file.
					BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(fileName));
					out = new PrintStream(os);
					// Header lines start with '#' and name the creation time and, when known, the
					// server.
					out.println("#Performance log created by DM Monitor at " + DateUtil.getDateTime());
					// 如果可以取得dm服务器名称，则输出
					if (StringUtil.isNotEmpty(serverName)) {
						out.println("#DM Server:" + serverName);
					}

					// Each map entry becomes one block: a header of quoted display names, then one
					// comma-separated line per row with null written as <NULL>, then two blank
					// separators. Array keys hash by identity, so the order of the main and detail
					// blocks is not fixed.
					Map<ColumnInfo[], SQLRow[]> nameValueMap = getSaveTableViewer();
					Set<ColumnInfo[]> keys = nameValueMap.keySet();
					Iterator<ColumnInfo[]> it = keys.iterator();
					ColumnInfo[] cols;
					SQLRow[] rows;
					while (it.hasNext()) {
						cols = it.next();
						rows = nameValueMap.get(cols);
						// write the column title
						int len = cols.length;
						for (int i = 0; i < len; i++) {
							out.print("\"");
							out.print(cols[i].getDisplayName());
							out.print("\"");
							if (i != len - 1) {
								out.print(",");
							}
						}
						out.print(Constant.File.TXT_ROW_SEPERATOR);
						// Each block reports two units. With a main table and a detail table, four
						// units are used and the final call adds 16 to reach 20.
						worked(1);
						worked++;
						// write the data
						for (SQLRow r : rows) {
							for (int i = 0; i < len; i++) {
								if (r.getValue(i) == null) {
									out.print("<NULL>");
									if (i != len - 1) {
										out.print(",");
									}
								} else {
									out.print(r.getValue(i));
									if (i != len - 1) {
										out.print(",");
									}
								}
							}
							out.print(Constant.File.TXT_ROW_SEPERATOR);
						}
						worked(1);
						worked++;
						out.print(Constant.File.TXT_ROW_SEPERATOR);
						out.print(Constant.File.TXT_ROW_SEPERATOR);
					}
					out.flush();
					worked(totalWork - worked);
				} finally {
					// 完成写入文件
					if (out != null) {
						// Closing the PrintStream also closes the buffered and file streams, even
						// after a write failure.
						out.close();
					}
				}
			}

			@Override
			public String getTitle() {
				return Messages.getMessage("action.savetofile.title");
			}

			@Override
			public String getName() {
				return Messages.getMessage("editor.data.savetofile.name", fileName);
			}

			@Override
			public void handleException(final Throwable t) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.savetofile", fileName), t);
			}

		};

		// Runs the task under a progress dialog; failures reach handleException, which shows an
		// error naming the file.
		ProgressDialog.runWithProgress(getShell(), task);

	}

	public void saveToXML(final String fileName) throws IOException {

		ProgressDialog.Task task = new ProgressDialog.Task() {
			// Progress is counted in 30 units.
			int totalWork = 30;

			@Override
			public int getTotalWork() {
				return totalWork;
			}

			public void run() throws Exception {
				int worked = 0;
				// 开始写入文件
				FileUtil.ensureFileExists(fileName);
				final XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();
				// 创建一个Document对象，代表一个XML文档
				final Object document = xmlWriter.createDocument();
				// 加一个跟Element，名称为Log
				final Object LogElement = xmlWriter.addChildElement(document, "Log");
				xmlWriter.addAttribute(LogElement, "server", serverName);
				xmlWriter.addAttribute(LogElement, "time", DateUtil.getDateTime());

				Map<ColumnInfo[], SQLRow[]> nameValueMap = getSaveTableViewer();
				Set<ColumnInfo[]> keys = nameValueMap.keySet();
				Iterator<ColumnInfo[]> it = keys.iterator();
				ColumnInfo[] cols;
				SQLRow[] rows;
				while (it.hasNext()) {
					cols = it.next();
					rows = nameValueMap.get(cols);
					// 加入<datas>元素，用于将表格中的每行数据显示为一个<data>标签
					final Object dataElement = xmlWriter.addChildElement(LogElement, "datas");
					Object threadElement = null;
					for (final SQLRow r : rows) {
						threadElement = xmlWriter.addChildElement(dataElement, "data");
						for (int i = 0; i < cols.length; i++) {
							// String.valueOf turns a null cell into the text "null", unlike the
							// text export's <NULL>.
							String v = String.valueOf(r.getValue(i));
							Object ColumnElement = xmlWriter.addChildElement(threadElement, "Column");
							xmlWriter.addAttribute(ColumnElement, "name", cols[i].getDisplayName());
							xmlWriter.addAttribute(ColumnElement, "value", v);
							// One progress unit per cell, up to the total.
							if (worked < totalWork) {
								worked(1);
								worked++;
							}
						}
					}
				}
				// The whole document is built in memory and written once as UTF-8.
				xmlWriter.write(document, new File(fileName), "UTF-8");
				worked(totalWork - worked);
			}

			@Override
			public String getTitle() {
				return Messages.getMessage("action.savetofile.title");
			}

			@Override
			public String getName() {
				return Messages.getMessage("editor.data.savetofile.name", fileName);
			}

			@Override
			public void handleException(final Throwable t) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.savetofile", fileName), t);
			}

		};

		ProgressDialog.runWithProgress(getShell(), task);

	}

	@SuppressWarnings("rawtypes")
	protected Map<ColumnInfo[], SQLRow[]> getSaveTableViewer() {
		// Maps a column array to the rows written under it. It has at most two entries: main and
		// detail.
		Map map = new HashMap();
		if (datas != null) {
			List<SQLRow> saveDatas = new ArrayList<SQLRow>();
			// 考虑到mpp环境下面去掉站点信息，所以dataList中去掉站点信息
			for (SQLRow data : datas) {
				// A row with more values than there are columns loses its first value. For
				// example, 6 values with 5 columns keep values 1 to 5. Rows that are not longer
				// are kept as they are.
				if (data.getValues().length > columns.size()) {
					Object[] newValues = Arrays.copyOfRange(data.getValues(), 1, data.getValues().length);
					SQLRow saveData = new SQLRow(newValues);
					saveDatas.add(saveData);
				} else {
					saveDatas.add(data);
				}
			}
			// The main entry is added whenever datas is non-null, even if it is empty, so the
			// exports then write a header with no rows.
			map.put(columns.toArray(new ColumnInfo[0]), saveDatas.toArray(new SQLRow[0]));
		}
		// The detail entry is added only when detail rows exist.
		if (details != null && details.size() > 0) {
			List<SQLRow> saveDatas = new ArrayList<SQLRow>();
			for (SQLRow data : details) {
				if (data.getValues().length > detailColumns.size()) {
					Object[] newValues = Arrays.copyOfRange(data.getValues(), 1, data.getValues().length);
					SQLRow saveData = new SQLRow(newValues);
					saveDatas.add(saveData);
				} else {
					saveDatas.add(data);
				}
			}
			map.put(detailColumns.toArray(new ColumnInfo[detailColumns.size()]), saveDatas.toArray(new SQLRow[0]));
		}
		return map;
	}

	public String getGraphType() {
		return graphType;
	}

	public void setGraphType(String graphType) {
		this.graphType = graphType;
	}

	public TableViewerWithFilter getContentTableViewer() {
		return contentTableViewer;
	}

}

/*
 * Live dashboard for a server connection with four time-series charts: memory, CPU, active threads
 * and sessions. Each chart is an AWT chart embedded in SWT, with a label under it showing current,
 * minimum and maximum values. createContentSection builds the charts in a two-column grid. The
 * timer task's getDatasFromServer reads five numbers from IPerformanceDao.getMCTS and updates
 * running minimum and maximum fields. fillFrom then adds one point per series with a shared
 * timestamp and rewrites the labels. Double-clicking the thread or session group refreshes a
 * matching open editor, if there is one, and then opens that editor for the connection's session.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.chart.chart.ChartPainter;
import com.norrolix.common.chart.chart.TimeSeriesChart;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.monitor.model.Session;
import com.norrolix.monitor.table.TimeComboContribution;
import com.norrolix.tool.WorkbenchManager;

import java.awt.Frame;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * 数据库性能信息显示的主界面表单。 
 * 
 *
 */
public class PerformanceMainForm extends BaseMonitorForm{
	//CPU， 内存，线程数，会话数
	private TimeSeriesChart memTimeSeriesChart;
	private TimeSeriesChart cpuTimeSeriesChart;
	private TimeSeriesChart threadTimeSeriesChart;
	private TimeSeriesChart sessionTimeSeriesChart;
	/**
	 * Minimums start at Double.MAX_VALUE and maximums at 0.0, so the first reading sets both. For
	 * example, memory readings of 512 then 480 give min 480 and max 512.
	 */
	private Double memUsed = 0.0D;
	private Double minMemUsed = Double.MAX_VALUE;
	private Double maxMemUsed = 0.0D;
	private Double cpuUsed = 0.0D;
	private Double minCpuUsed = Double.MAX_VALUE;
	private Double maxCpuUsed = 0.0D;
	private Double activedThreadCount = 0.0D;
	private Double minActivedThreadCount = Double.MAX_VALUE;
	private Double maxActivedThreadCount = 0.0D;
	private Double activedSessionCount = 0.0D;
	/**
	 * Only total sessions have a minimum and maximum. The active-session series is plotted against
	 * these same total-session bounds.
	 */
	private Double minTotalSessionCount = Double.MAX_VALUE;
	private Double maxTotalSessionCount = 0.0D;
	private Double totalSessionCount = 0.0D;
	/**
	 * Supplies the session passed to the thread and session editors opened on double-click.
	 */
	private ServerConnectionNode serverConnectionNode;

	/**
	 * Each label shows the current, minimum and maximum value for its chart through a localized
	 * message.
	 */
	private Label memLable;
	private Label cpuLable;
	private Label threadLable;
	private Label sessionLable;

	/**
	 * memFormat keeps up to two decimals and cpuFormat up to one, dropping trailing zeros, so
	 * 512.0 shows as "512". The integer formats round, so 12.6 shows as "13".
	 */
	private DecimalFormat memFormat;
	private DecimalFormat cpuFormat;
	private NumberFormat threadFormat;
	private NumberFormat sessionFormat;

	/**
	 * These are the series IDs.
	 */
	private static final String MEMSERIESID = "1";
	private static final String CPUSERIESID = "2";
	private static final String THREADSERIESID = "3";
	private static final String SESSIONSERIESID = "4";
	private static final String TOTALSESSIONSERIESID = "5";

	/**
	 * Created lazily on the first fetch and then reused.
	 */
	private IPerformanceDao performanceDao;
	/**
	 * 构造器
	 * @param parent 父容器
	 * @param monitorObject 监控对象
	 */
	public PerformanceMainForm(Composite parent, Object monitorObject) {
		// The base form gets a null monitor object; this form's source is the connection node
		// instead. Passing anything other than a ServerConnectionNode throws ClassCastException.
		super(parent, null);
		this.serverConnectionNode = ((ServerConnectionNode) monitorObject);
		// Marks the auto-refresh toggle as checked to match enabling auto refresh right away.
		this.autoRefreshAction.setChecked(true);
		enableAutoRefresh();

	}

/**
 * 创建图表
 */
	protected void createContentSection(FormToolkit toolkit, Composite contentComp) {
		// Reuses the layout already set on contentComp, which must be a GridLayout. With two
		// columns the four groups form a 2x2 grid: memory and CPU on top, threads and sessions
		// below.
		GridLayout gridLayout = (GridLayout) contentComp.getLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginTop = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginRight = 5;

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		contentComp.setLayoutData(gridData);

		this.memFormat = new DecimalFormat("###.##");
		this.cpuFormat = new DecimalFormat("##.#");
		this.threadFormat = NumberFormat.getIntegerInstance();
		this.sessionFormat = NumberFormat.getIntegerInstance();
		Frame memframe;
		Composite memCom;
		ChartPainter mempainter;

		Group memGroup = new Group(contentComp, SWT.NONE);
		memGroup.setText(Messages.getMessage("form.main.group.mem"));
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		memGroup.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		memGroup.setLayoutData(gridData);

		// SWT_AWT.new_Frame requires SWT.EMBEDDED of the composite that hosts the AWT chart.
		memCom = new Composite(memGroup, SWT.EMBEDDED);
		memCom.setLayoutData(gridData);
		memframe = SWT_AWT.new_Frame(memCom);
		this.memTimeSeriesChart = new TimeSeriesChart();
		this.memTimeSeriesChart.setTitle("");
		this.memTimeSeriesChart.setFormat(this.memFormat, false);
		this.memTimeSeriesChart.createTimeSeriesChart();
		mempainter = ChartPainter.getInstance();
		mempainter.paint(memframe, this.memTimeSeriesChart);
		this.memTimeSeriesChart.addSeries(MEMSERIESID, "Memory Usage(MB)");

		this.memLable = new Label(memGroup, SWT.NONE);
		// Until the first refresh, the label shows the format patterns as placeholders for
		// current, minimum and maximum.
		this.memLable.setText(Messages.getMessage("form.main.label.mem", new Object[] { "###.##", "###.##", "###.##" }));
		gridData = new GridData(SWT.CENTER, SWT.BEGINNING, true, false);
		this.memLable.setLayoutData(gridData);

		Frame cpuframe;
		Composite cpuCom;
		ChartPainter cpupainter;

		Group cpuGroup = new Group(contentComp, SWT.NONE);
		cpuGroup.setText(Messages.getMessage("form.main.group.cpu"));
		gridLayout = new GridLayout();
		cpuGroup.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		cpuGroup.setLayoutData(gridData);

		cpuCom = new Composite(cpuGroup, SWT.EMBEDDED);
		cpuCom.setLayoutData(gridData);
		cpuframe = SWT_AWT.new_Frame(cpuCom);
		this.cpuTimeSeriesChart = new TimeSeriesChart();
		this.cpuTimeSeriesChart.setTitle("");
		// Unlike the other charts, the CPU chart gets true here. fillFrom feeds it values divided
		// by 100.
		this.cpuTimeSeriesChart.setFormat(this.cpuFormat, true);
		this.cpuTimeSeriesChart.createTimeSeriesChart();
		cpupainter = ChartPainter.getInstance();
		cpupainter.paint(cpuframe, this.cpuTimeSeriesChart);
		this.cpuTimeSeriesChart.addSeries(CPUSERIESID, "CPU Usage");

		this.cpuLable = new Label(cpuGroup, SWT.NONE);
		this.cpuLable.setText(Messages.getMessage("form.main.label.cpu", new Object[] { "##.#", "##.#", "##.#" }));
		gridData = new GridData(SWT.CENTER, SWT.BEGINNING, true, false);
		this.cpuLable.setLayoutData(gridData);

		Frame threadframe;
		Composite threadCom;
		ChartPainter threadpainter;

		Group threadGroup = new Group(contentComp, SWT.NONE);
		threadGroup.setText(Messages.getMessage("form.main.group.thread"));
		gridLayout = new GridLayout();
		threadGroup.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		threadGroup.setLayoutData(gridData);

		threadCom = new Composite(threadGroup, SWT.EMBEDDED);
		threadCom.setLayoutData(gridData);
		threadframe = SWT_AWT.new_Frame(threadCom);
		this.threadTimeSeriesChart = new TimeSeriesChart();
		this.threadTimeSeriesChart.setTitle("");
		this.threadTimeSeriesChart.setFormat(this.threadFormat, false);
		this.threadTimeSeriesChart.createTimeSeriesChart();
		threadpainter = ChartPainter.getInstance();
		threadpainter.paint(threadframe, this.threadTimeSeriesChart);
		this.threadTimeSeriesChart.addSeries(THREADSERIESID, "Active Thread");

		this.threadLable = new Label(threadGroup, SWT.NONE);
		this.threadLable.setText(Messages.getMessage("form.main.label.thread", new Object[] { "###", "###", "###" }));
		gridData = new GridData(SWT.CENTER, SWT.BEGINNING, true, false);
		this.threadLable.setLayoutData(gridData);

		// Only double-click is handled. The loop refreshes the first open editor whose name equals
		// the localized thread name, and casts it to ThreadEditor. Then openEditor runs whether or
		// not a match was found.
		threadGroup.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseDoubleClick(MouseEvent e) {

				IEditorReference[] editorReferences = WorkbenchManager.getActivePage().getEditorReferences();
				for (int i = 0; i < editorReferences.length; i++) {
					if (Messages.getMessage("node.monitor.thread.name").equals(editorReferences[i].getName())) {
						ThreadEditor editor = (ThreadEditor) editorReferences[i].getEditor(true);
						editor.refresh();
						break;
					}

				}

				ThreadEditorInput threadEditorInput = new ThreadEditorInput(PerformanceMainForm.this.serverConnectionNode.getSession(), new com.norrolix.monitor.model.Thread(
						Messages.getMessage("node.monitor.thread.name")));
				try {
					WorkbenchManager.openEditor(threadEditorInput, "com.norrolix.monitor.editor.ThreadEditor", true);
				} catch (PartInitException ex) {
					// A failure to open the editor is only printed, and the dashboard keeps
					// running.
					ex.printStackTrace();
				}
			}
		});

		Frame sessionframe;
		Composite sessionCom;
		ChartPainter sessionpainter;

		Group sessionGroup = new Group(contentComp, SWT.NONE);
		sessionGroup.setText(Messages.getMessage("form.main.group.session"));
		gridLayout = new GridLayout();
		sessionGroup.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		sessionGroup.setLayoutData(gridData);

		sessionCom = new Composite(sessionGroup, SWT.EMBEDDED);
		sessionCom.setLayoutData(gridData);
		sessionframe = SWT_AWT.new_Frame(sessionCom);
		this.sessionTimeSeriesChart = new TimeSeriesChart();
		this.sessionTimeSeriesChart.setTitle("");
		this.sessionTimeSeriesChart.setFormat(this.sessionFormat, false);
		this.sessionTimeSeriesChart.createTimeSeriesChart();
		sessionpainter = ChartPainter.getInstance();
		sessionpainter.paint(sessionframe, this.sessionTimeSeriesChart);
		this.sessionTimeSeriesChart.addSeries(SESSIONSERIESID, "Active Session");
		// The session chart is the only one with two series, active and total, drawn on one chart.
		this.sessionTimeSeriesChart.addSeries(TOTALSESSIONSERIESID, "Total Session");

		this.sessionLable = new Label(sessionGroup, SWT.NONE);
		this.sessionLable.setText(Messages.getMessage("form.main.label.session", new Object[] { "###", "###", "###" }));
		gridData = new GridData(SWT.CENTER, SWT.BEGINNING, true, false);
		this.sessionLable.setLayoutData(gridData);

		sessionGroup.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			// Same flow as the thread group: refresh a session editor found by its localized name,
			// then open the session editor for the connection's session.
			public void mouseDoubleClick(MouseEvent e) {
				Session sessionModel = new Session(Messages.getMessage("node.monitor.session.name"));
				IEditorReference[] editorReferences = WorkbenchManager.getActivePage().getEditorReferences();
				for (int i = 0; i < editorReferences.length; i++) {
					if (Messages.getMessage("node.monitor.session.name").equals(editorReferences[i].getName())) {
						SessionEditor editor = (SessionEditor) editorReferences[i].getEditor(true);
						editor.refresh();
						break;
					}

				}

				SessionEditorInput sessionEditorInput = new SessionEditorInput(PerformanceMainForm.this.serverConnectionNode.getSession(), sessionModel);
				try {
					WorkbenchManager.openEditor(sessionEditorInput, "com.norrolix.monitor.editor.SessionEditor", true);
				} catch (PartInitException ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	/**
	 * Builds the actions and the toolbar without any popup menu. update(true) forces the toolbar
	 * to rebuild with the actions from getActions.
	 */
	protected void createPopupMenuAndToolBar() {
		initActions();
		initToolBar();

		this.toolBarMgr.update(true);
	}
/**
 * 获取工具栏中的各种活动。
 */
	protected IAction[] getActions() {
		// Only the time range, auto-refresh and manual refresh controls are offered, with no
		// filter, copy or save actions.
		return new IAction[] { new TimeComboContribution.TimeComboAction(), this.autoRefreshAction, this.refreshAction };
	}
/**
 * 创建获取性能数据的任务。
 */
	protected TimerTask createTask() {
		return new PerformanceMainTask();
	}
/**
 * 获取数据的任务。
 *
 */
	private class PerformanceMainTask extends BaseMonitorForm.BaseMonitorTimerTask {
		private PerformanceMainTask() {
		}
/**
 * 从服务器端获取数据。
 */
		protected void getDatasFromServer() {
			if (PerformanceMainForm.this.performanceDao == null) {
				PerformanceMainForm.this.performanceDao = (DaoFactory.getDao(IPerformanceDao.class));
			}
			// The array is read by position: [0] memory, [1] CPU, [2] active threads, [3] active
			// sessions, [4] total sessions, so it needs at least five entries. A null result
			// leaves every field unchanged, and fillFrom then plots the previous values again.
			Double[] values = PerformanceMainForm.this.performanceDao.getMCTS(null);
			if (values != null) {
				PerformanceMainForm.this.memUsed = values[0];
				PerformanceMainForm.this.cpuUsed = values[1];
				PerformanceMainForm.this.activedThreadCount = values[2];
				PerformanceMainForm.this.activedSessionCount = values[3];
				PerformanceMainForm.this.totalSessionCount = values[4];
				// Running bounds cover memory, CPU, threads and total sessions. For example,
				// memory readings of 512 then 480 leave min 480 and max 512. Active sessions have
				// no bounds of their own.
				if (PerformanceMainForm.this.memUsed.doubleValue() < PerformanceMainForm.this.minMemUsed.doubleValue()) {
					PerformanceMainForm.this.minMemUsed = PerformanceMainForm.this.memUsed;
				}
				if (PerformanceMainForm.this.memUsed.doubleValue() > PerformanceMainForm.this.maxMemUsed.doubleValue()) {
					PerformanceMainForm.this.maxMemUsed = PerformanceMainForm.this.memUsed;
				}
				if (PerformanceMainForm.this.cpuUsed.doubleValue() < PerformanceMainForm.this.minCpuUsed.doubleValue()) {
					PerformanceMainForm.this.minCpuUsed = PerformanceMainForm.this.cpuUsed;
				}
				if (PerformanceMainForm.this.cpuUsed.doubleValue() > PerformanceMainForm.this.maxCpuUsed.doubleValue()) {
					PerformanceMainForm.this.maxCpuUsed = PerformanceMainForm.this.cpuUsed;
				}
				if (PerformanceMainForm.this.activedThreadCount.doubleValue() < PerformanceMainForm.this.minActivedThreadCount.doubleValue()) {
					PerformanceMainForm.this.minActivedThreadCount = PerformanceMainForm.this.activedThreadCount;
				}
				if (PerformanceMainForm.this.activedThreadCount.doubleValue() > PerformanceMainForm.this.maxActivedThreadCount.doubleValue()) {
					PerformanceMainForm.this.maxActivedThreadCount = PerformanceMainForm.this.activedThreadCount;
				}
				if (PerformanceMainForm.this.totalSessionCount.doubleValue() < PerformanceMainForm.this.minTotalSessionCount.doubleValue()) {
					PerformanceMainForm.this.minTotalSessionCount = PerformanceMainForm.this.totalSessionCount;
				}
				if (PerformanceMainForm.this.totalSessionCount.doubleValue() > PerformanceMainForm.this.maxTotalSessionCount.doubleValue())
					PerformanceMainForm.this.maxTotalSessionCount = PerformanceMainForm.this.totalSessionCount;
			}
		}
/**
 * 填充数据
 */
		protected void fillFrom() {
			// One timestamp is shared by every series so that points from the same refresh line up
			// across the charts.
			Date time = new Date();
			PerformanceMainForm.this.memTimeSeriesChart.addValue(MEMSERIESID, time, PerformanceMainForm.this.memUsed, PerformanceMainForm.this.minMemUsed,
					PerformanceMainForm.this.maxMemUsed);
			PerformanceMainForm.this.memLable.setText(Messages.getMessage("form.main.label.mem", new Object[] { PerformanceMainForm.this.memFormat.format(PerformanceMainForm.this.memUsed),
					PerformanceMainForm.this.memFormat.format(PerformanceMainForm.this.minMemUsed), PerformanceMainForm.this.memFormat.format(PerformanceMainForm.this.maxMemUsed) }));
			// Only the chart values are divided by 100; the label keeps the raw numbers. For
			// example, cpuUsed 37.5 with min 20 and max 60 plots 0.375, 0.2 and 0.6, while the
			// label shows "37.5", "20" and "60".
			PerformanceMainForm.this.cpuTimeSeriesChart.addValue(CPUSERIESID, time, PerformanceMainForm.this.cpuUsed.doubleValue() / 100.0D, PerformanceMainForm.this.minCpuUsed.doubleValue() / 100.0D,
					PerformanceMainForm.this.maxCpuUsed.doubleValue() / 100.0D);
			PerformanceMainForm.this.cpuLable.setText(Messages.getMessage("form.main.label.cpu", new Object[] { PerformanceMainForm.this.cpuFormat.format(PerformanceMainForm.this.cpuUsed),
					PerformanceMainForm.this.cpuFormat.format(PerformanceMainForm.this.minCpuUsed), PerformanceMainForm.this.cpuFormat.format(PerformanceMainForm.this.maxCpuUsed) }));
			PerformanceMainForm.this.threadTimeSeriesChart.addValue(THREADSERIESID, time, PerformanceMainForm.this.activedThreadCount, PerformanceMainForm.this.minActivedThreadCount,
					PerformanceMainForm.this.maxActivedThreadCount);
			PerformanceMainForm.this.threadLable.setText(Messages.getMessage("form.main.label.thread", new Object[] { PerformanceMainForm.this.threadFormat.format(PerformanceMainForm.this.activedThreadCount),
					PerformanceMainForm.this.threadFormat.format(PerformanceMainForm.this.minActivedThreadCount), PerformanceMainForm.this.threadFormat.format(PerformanceMainForm.this.maxActivedThreadCount) }));
			// Both session series use the total-session minimum and maximum, and the label does
			// the same for its bounds.
			PerformanceMainForm.this.sessionTimeSeriesChart.addValue(SESSIONSERIESID, time, PerformanceMainForm.this.activedSessionCount, PerformanceMainForm.this.minTotalSessionCount,
					PerformanceMainForm.this.maxTotalSessionCount);
			PerformanceMainForm.this.sessionTimeSeriesChart.addValue(TOTALSESSIONSERIESID, time, PerformanceMainForm.this.totalSessionCount, PerformanceMainForm.this.minTotalSessionCount,
					PerformanceMainForm.this.maxTotalSessionCount);
			PerformanceMainForm.this.sessionLable.setText(Messages.getMessage("form.main.label.session", new Object[] { PerformanceMainForm.this.sessionFormat.format(PerformanceMainForm.this.activedSessionCount),
					PerformanceMainForm.this.sessionFormat.format(PerformanceMainForm.this.minTotalSessionCount), PerformanceMainForm.this.sessionFormat.format(PerformanceMainForm.this.maxTotalSessionCount) }));
		}
	}
}

/*
 * Shows live performance counters for a monitor object on three stacked pages: a read-only table,
 * a time-series line chart and a bar chart, with both charts embedded as AWT frames inside SWT.
 * Subclasses supply the counters, load their values, set the y label and tune the line chart
 * through the hook methods. Each refresh takes one sample of every counter and sends it to all
 * three views: a new table row, one point per line-chart series, and a fresh bar dataset. An
 * optional worker thread repeats refresh on the UI thread at the interval typed in the toolbar
 * combo, and it stops through the shared run flag. Table rows can be exported to text or XML under
 * a progress dialog.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.chart.chart.BarChart;
import com.norrolix.common.chart.chart.ChartPainter;
import com.norrolix.common.chart.chart.TimeSeriesChart;
import com.norrolix.common.chart.model.BarChartData;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.table.TimeComboContribution;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

/**
 * 
 * 基本图形的视图界面
 * 
 * 
 */
public class BasePerformanceGraphDialog extends AbstractPropertyDialog {

	/** 要显示的Counter */
	protected List<Counter> counters;

	/** Counter所属的MonitorObject */
	protected MonitorObject monitorObject;

	/** 时间序列图 */
	protected TimeSeriesChart timeSeriesChart;

	/** 根Composite */
	protected Composite rootContainer;

	/** 时间序列图Composite */
	private Composite timeSerieschartComp;

	/** 表格 */
	private CommonTableViewer tableViewer;

	/** 柱状图Composite */
	private Composite barchartComp;

	/** 柱状图 */
	private BarChart barChart;

	/** 标志是否自动刷新 */
	private boolean run = false;

	/** 标志是否需要重绘 */
	private boolean redraw = false;

	/**
	 * Created once in createDialogArea; the null check there stops a second toolbar from being
	 * built in the toolbar composite.
	 */
	private ToolBarManager toolBarManager;

	/** 清除action */
	protected Action clearAction;

	/** 高亮action */
	protected Action highLightAction;

	/** 刷新action */
	protected Action refreshAction;

	/** 自动刷新action */
	protected Action autoRefreshAction;

	/** 保存为txt action */
	protected Action saveToTXTAction;

	/** 保存为xml action */
	protected Action saveToXMLAction;

	/** 时间combo */
	protected TimeComboContribution timeContribution;

	/** site ID */
	protected Long siteId;

	/**
	 * One painter embeds both the line chart and the bar chart into their AWT frames.
	 */
	protected ChartPainter painter = ChartPainter.getInstance();

	/**
	 * Points to the list returned by getCounters at init; the add-counter button later replaces
	 * counters but does not change this field.
	 */
	protected List<Counter> allCounters;

	/**
	 * Only stores the monitored object and site id; pages, charts and actions are built later in
	 * createDialogArea.
	 */
	public BasePerformanceGraphDialog(Shell parent, MonitorObject monitorObject, Long siteId) {
		this.monitorObject = monitorObject;
		this.siteId = siteId;
	}

	@Override
	protected void initDialog() {
		// getCounters also assigns the counters field in the default version, so overrides decide
		// the starting counter set.
		counters = getCounters();

		allCounters = counters;

		// Table columns can only be set up once addTablePage has created the viewer.
		if (tableViewer != null) {
			initTableViewer();
		}
		addSeries();

		// Page 0 is the table, because addPages adds it first.
		selectPage(0);
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		initDialog();
		refresh();
		SWTUtility.showNormalCursor();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Fixed starting size; the chart pages need about 500 by 450 of it before their scroll
		// bars appear.
		newShell.setSize(810, 660);
		newShell.setText(getTitle());
		newShell.setImage(getImage());
	}

	protected String getTitle() {
		return Messages.getMessage("dialog.performancegraph.title");
	}

	protected Image getImage() {
		return ImageFactory.getImage(Images.PERFORMANCEGRAPH);
	}

	protected Control createDialogArea(Composite parent) {
		SWTUtility.showBusyCursor();
		rootContainer = new Composite(parent, SWT.NONE);
		GridLayout rootLayout;

		// 设置左右菜单
		rootContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(rootContainer);
		rootLayout = new GridLayout();
		// The header label and its separator span all four columns. The left composite, the sash,
		// the vertical separator and the right composite then share one row.
		rootLayout.numColumns = 4;
		rootLayout.marginHeight = 0;
		rootLayout.marginWidth = 0;
		rootLayout.verticalSpacing = 0;
		rootLayout.horizontalSpacing = 0;
		rootContainer.setLayout(rootLayout);

		Composite topComposite;
		GridLayout gridLayout;
		GridData gridData;

		// 设置Dialog头部
		if (showHeader()) {
			topComposite = new Composite(rootContainer, SWT.NONE);
			gridLayout = new GridLayout();
			gridLayout.marginHeight = 15;
			gridLayout.marginWidth = 10;
			topComposite.setLayout(gridLayout);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			topComposite.setLayoutData(gridData);

			Label headerLabel = new Label(topComposite, SWT.NONE);
			String header = getHeader();
			if (header != null) {
				headerLabel.setText(header);
			}

			Label horizontalSep = new Label(rootContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
			horizontalSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		}
		Composite leftComposite = new Composite(rootContainer, SWT.NONE);
		leftComposite.setLayout(new FillLayout());
		gridData = new GridData(SWT.LEFT, 4, false, true);
		// Width hint for the left panel; it grows to full height but not in width.
		gridData.widthHint = 205;
		leftComposite.setLayoutData(gridData);

		createSash(rootContainer, leftComposite);

		Label verticalSep = new Label(rootContainer, SWT.SEPARATOR | SWT.VERTICAL);
		verticalSep.setLayoutData(new GridData(SWT.LEFT, 4, false, true));

		Composite rightComposite = new Composite(rootContainer, SWT.NONE);
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginRight = 20;
		rightComposite.setLayout(gridLayout);

		Composite titleComposite = new Composite(rightComposite, SWT.NONE);
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		GridLayout titleCompositeLayout = new GridLayout();
		titleCompositeLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		titleCompositeLayout.marginHeight = 0;
		titleCompositeLayout.marginTop = 5;
		titleCompositeLayout.marginBottom = 5;
		titleCompositeLayout.horizontalSpacing = 0;
		titleCompositeLayout.verticalSpacing = 0;
		titleComposite.setLayout(titleCompositeLayout);
		// Banner-font label over the page stack; it uses the inherited pageTitleLabel field.
		pageTitleLabel = new Label(titleComposite, SWT.NULL);
		pageTitleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		pageTitleLabel.setFont(JFaceResources.getBannerFont());

		Composite toolbarComposite = new Composite(rightComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 0;
		toolbarComposite.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		gridData.heightHint = 35;
		toolbarComposite.setLayoutData(gridData);
		// Builds the toolbar only when none exists, so actions added later go into a single
		// toolbar.
		if (toolBarManager == null) {
			toolBarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
			// toolbar
			ToolBar toolBar = toolBarManager.createControl(toolbarComposite);
			gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
			toolBar.setLayoutData(gridData);
		}
		// 分隔条
		Label titleBottomSeparator = new Label(rightComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		titleBottomSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		pageComposite = new Composite(rightComposite, SWT.NONE);
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// StackLayout shows one page at a time, and selectPage switches between them.
		pageStackLayout = new StackLayout();
		pageComposite.setLayout(pageStackLayout);

		// The call order here sets page indexes: table 0, line chart 1, bar chart 2. selectPage(0)
		// and selectionPageChanged depend on this order.
		addPages();

		// initActions must run before initToolBar, because getToolBarAction reads the action
		// fields and calls setEnabled on the save actions.
		initActions();
		initToolBar();
		// Update the toolbar
		toolBarManager.update(true);

		createLeftContent(leftComposite);
		return rootContainer;
	}

	protected void addPages() {
		addTablePage();
		addTimeSeriesGraphPage();
		addBarGraphPages();
	}

	/**
	 * 添加时间序列图Page
	 */
	private void addTimeSeriesGraphPage() {
		Composite page = newPage(Messages.getMessage("graph.type.line"));

		// 设置滚动条
		ScrolledComposite graphComposite = new ScrolledComposite(page, SWT.H_SCROLL | SWT.V_SCROLL);
		graphComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		graphComposite.setLayout(new GridLayout());
		graphComposite.setExpandHorizontal(true);
		graphComposite.setExpandVertical(true);
		Composite chartContent = new Composite(graphComposite, SWT.NONE);

		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		chartContent.setLayout(layout);
		graphComposite.setContent(chartContent);

		// SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED to host the AWT chart
		// frame.
		timeSerieschartComp = new Composite(chartContent, SWT.EMBEDDED | SWT.BORDER);
		GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		timeSerieschartComp.setLayoutData(grid);

		Frame frame = SWT_AWT.new_Frame(timeSerieschartComp);

		timeSeriesChart = new TimeSeriesChart();
		timeSeriesChart.setTitle("");
		timeSeriesChart.setyLabel(getYLabel());

		// Subclass settings are applied before createTimeSeriesChart, so they are in place when
		// the chart is built.
		configTimeSeriesChart();

		timeSeriesChart.createTimeSeriesChart();

		painter.paint(frame, timeSeriesChart);

		// Below 500 by 450 the scrolled composite shows scroll bars instead of shrinking the
		// chart.
		graphComposite.setMinHeight(450);
		graphComposite.setMinWidth(500);
		graphComposite.layout(true, true);
		chartContent.redraw();
		graphComposite.redraw();

	}

	/**
	 * Empty hook that lets subclasses change timeSeriesChart before it is created.
	 */
	protected void configTimeSeriesChart() {

	}

	/**
	 * Default y-axis label, used by both the line chart and the bar chart.
	 */
	protected String getYLabel() {
		return "";
	}

	/**
	 * 添加表格Page
	 */
	private void addTablePage() {
		Composite page = newPage(Messages.getMessage("graph.type.table"));

		// Read-only table with no row header. Column 0 holds the sample time, and each later
		// column holds one counter.
		tableViewer = new CommonTableViewer(page, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.MULTI) {

			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				// Column index reads the SQLRow value at the same index, which matches how refresh
				// fills rows: 0 for the time, i + 1 for counter i.
				SQLRow sqlRow = (SQLRow) element;
				Object value = sqlRow.getValue(columnIndex);
				return value;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				// The time column is 130 wide and left-aligned; every counter column is 200 wide.
				if (columnIndex == 0) {
					return 130;
				}

				return 200;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 0) {
					return SWT.LEFT;
				} else {
					return super.getColumnStyle(columnIndex);
				}
			}
		};
		tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * 添加柱状图Page
	 */
	private void addBarGraphPages() {
		Composite page = newPage(Messages.getMessage("graph.type.bar"));

		// 设置滚动条
		ScrolledComposite graphComposite = new ScrolledComposite(page, SWT.H_SCROLL | SWT.V_SCROLL);
		graphComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		graphComposite.setLayout(new GridLayout());
		graphComposite.setExpandHorizontal(true);
		graphComposite.setExpandVertical(true);
		Composite chartContent = new Composite(graphComposite, SWT.NONE);

		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		chartContent.setLayout(layout);
		graphComposite.setContent(chartContent);

		barchartComp = new Composite(chartContent, SWT.EMBEDDED | SWT.BORDER);
		GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		barchartComp.setLayoutData(grid);

		Frame frame = SWT_AWT.new_Frame(barchartComp);

		barChart = new BarChart();
		barChart.setTitle("");
		barChart.setyLabel(getYLabel());

		barChart.createBarChart();

		painter.paint(frame, barChart);

		graphComposite.setMinHeight(450);
		graphComposite.setMinWidth(500);
		graphComposite.layout(true, true);
		chartContent.redraw();
		graphComposite.redraw();

	}

	private void initTableViewer() {
		// Sets the headers from the current counters and passes null elements; redraw calls this
		// so the columns follow a changed counter list.
		tableViewer.setElements(getColumnNames(), null);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// JFace createButton adds one to numColumns for each button, so starting at 1 leaves a
		// cell for the manually created add-counter button plus one for Cancel.
		GridLayout gl = (GridLayout) parent.getLayout();
		gl.numColumns = 1;

		Button addCounterBtn = new Button(parent, SWT.PUSH);
		addCounterBtn.setText(Messages.getMessage("performancegraph.button.addCounter"));
		setButtonLayoutData(addCounterBtn);
		addCounterBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				AddCounterDialog dlg = new AddCounterDialog(getShell(), monitorObject);
				// Opens the picker with the current counters already selected.
				dlg.setSelectedCounters(counters);
				if (dlg.open() == Window.OK) {
					List<Counter> selectedCounters = dlg.getSelectedCounters();
					counters = new ArrayList<Counter>();
					counters = selectedCounters;
					// Setting the flag makes the next refresh rebuild the series and table columns
					// before it takes a sample.
					redraw = true;
					refresh();
				}
			}
		});
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("performancegraph.button.cancel"), false);
	}

	/**
	 * 保存到txt文件
	 * 
	 * @param fileName
	 *            文件路径
	 */
	public void saveToTXT(final String fileName) {
		// Progress runs in 40 units: 1 for the header, 1 per data row until 40 is reached, then
		// the rest at the end. With 10 rows that is 1 + 10 + 29; with 50 rows the 39th row reaches
		// 40 and the final call adds 0.
		ProgressDialog.Task task = new ProgressDialog.Task() {

			int totalWork = 40;

			public void run() throws Exception {
				int worked = 0;
				// One time column plus one column per counter, the same width getColumnNames and
				// refresh use.
				int len = counters.size() + 1;
				String[] columnNames = getColumnNames();
				Object[] elements = tableViewer.getElements();
				PrintStream out = null;
				try {
					FileUtil.ensureFileExists(fileName);
					BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(fileName));
					out = new PrintStream(os);
					// Comment line stamped with the current date and time, written before the
					// header row.
					out.println(new StringBuilder("#performance data created by DM Monitor at ").append(DateUtil.getDateTime()).toString()); //$NON-NLS-1$

					for (int i = 0; i < len; i++) {
						// Header names are quoted and comma-separated, and TXT_ROW_SEPERATOR
						// follows the last one.
						out.print("\""); //$NON-NLS-1$
						out.print(columnNames[i]);
						out.print("\""); //$NON-NLS-1$
						if (i == len - 1) {
							out.print(Constant.File.TXT_ROW_SEPERATOR);
						} else {
							out.print(","); //$NON-NLS-1$
						}
					}
					worked(1);
					worked++;

					for (Object element : elements) {
						SQLRow row = (SQLRow) element;
						for (int col = 0; col < len; col++) {
							Object value = row.getValue(col);
							if (value == null) {
								// Null cells are written as <NULL>; values are written unquoted.
								out.print("<NULL>"); //$NON-NLS-1$
							} else {
								out.print(value);
							}
							if (col == len - 1) {
								out.print(Constant.File.TXT_ROW_SEPERATOR);
							} else {
								out.print(","); //$NON-NLS-1$
							}
						}
						if (worked < totalWork) {
							worked(1);
							worked++;
						}
					}

					out.println();
					out.flush();
					worked(totalWork - worked);

				} finally {
					if (out != null) {
						// Closing the PrintStream also closes the buffered file stream under it.
						// out stays null if opening the file failed.
						out.close();
					}
				}

			}

			public int getTotalWork() {
				return totalWork;
			}

			public String getTitle() {
				return Messages.getMessage("action.savetofile.title");
			}

			public String getName() {
				return Messages.getMessage("editor.buffer.savetofile.name", new Object[] { fileName });
			}

			// Any failure in run is shown as an error dialog naming the target file.
			public void handleException(Throwable t) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.savetofile", new Object[] { fileName }), t);

			}
		};

		ProgressDialog.runWithProgress(getShell(), task);

	}

	/**
	 * 保存到xml文件
	 * 
	 * @param fileName
	 *            文件路径
	 */
	public void saveToXML(final String fileName) {
		ProgressDialog.Task task = new ProgressDialog.Task() {

			int totalWork = 40;

			public void run() throws Exception {
				int worked = 0;
				int len = counters.size() + 1;
				String[] columnNames = getColumnNames();
				Object[] elements = tableViewer.getElements();
				FileUtil.ensureFileExists(fileName);

				XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();

				// Builds Log with a time attribute, then Performances, then one Column element per
				// cell with name and value attributes. No element groups the cells of a row, so
				// each row is a run of len Column elements.
				Object document = xmlWriter.createDocument();

				Object logElement = xmlWriter.addChildElement(document, "Log");
				xmlWriter.addAttribute(logElement, "time", DateUtil.getDateTime());

				Object rootElement = xmlWriter.addChildElement(logElement, "Performances");

				for (Object element : elements) {
					SQLRow row = (SQLRow) element;
					for (int col = 0; col < len; col++) {
						Object column = xmlWriter.addChildElement(rootElement, "Column");
						// String.valueOf turns a null cell into the text null.
						String value = String.valueOf(row.getValue(col));
						xmlWriter.addAttribute(column, "name", columnNames[col]);
						xmlWriter.addAttribute(column, "value", value);
					}
				}

				// Only 1 progress unit is reported before the write and the other 39 after it, so
				// the bar jumps once the file is written.
				worked(1);
				worked++;
				xmlWriter.write(document, new File(fileName), "UTF-8");
				worked(totalWork - worked);
			}

			public int getTotalWork() {
				return totalWork;
			}

			public String getTitle() {
				return Messages.getMessage("action.savetofile.title");
			}

			public String getName() {
				return Messages.getMessage("editor.buffer.savetofile.name", new Object[] { fileName });
			}

			public void handleException(Throwable t) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.savetofile", new Object[] { fileName }), t);
			}
		};

		ProgressDialog.runWithProgress(getShell(), task);
	}

	/**
	 * 获取所有的ColumnNames
	 */
	private String[] getColumnNames() {
		// Example: with two counters the array has 3 entries, the localized time header followed
		// by each display name with its localized unit text appended.
		int size = counters.size();
		String[] columnNames = new String[size + 1];
		columnNames[0] = Messages.getMessage("dialog.performance.table.col");
		for (int i = 0; i < size; i++) {
			// String.valueOf keeps a null display name from causing an exception and prints it as
			// null.
			columnNames[i + 1] = new StringBuilder(String.valueOf(counters.get(i).getDisplayName())).append(Messages.getMessage("editor.statistics.counter.unit", new Object[] { counters.get(i).getUnit() })).toString();
		}
		return columnNames;
	}

	/**
	 * 循环将counter添加到时间序列图里面
	 */
	protected void addSeries() {
		// Clears all series and adds one per counter, keyed by the counter id as text; refresh
		// uses the same key in addValue.
		if (timeSeriesChart != null) {
			timeSeriesChart.clear();
			for (Counter counter : counters) {
				timeSeriesChart.addSeries(String.valueOf(counter.getId()), counter.getName());
			}
		}
	}

	/**
	 * 清空图形数据
	 */
	protected void clear() {
		// Empties both charts, then redraw rebuilds the series and table columns for the current
		// counters.
		if (timeSeriesChart != null) {
			timeSeriesChart.clear();
		}
		if (barChart != null) {
			barChart.clear();
		}

		redraw();
	}

	/**
	 * 高亮counter
	 */
	protected void highLight() {
		// The key passed to highLight is the counter id, a dot and the display name of the counter
		// chosen in the list dialog.
		CounterListDialog dlg = new CounterListDialog(getShell(), counters);
		if (dlg.open() == Window.OK) {
			if (timeSeriesChart != null) {
				timeSeriesChart.highLight(new StringBuilder(String.valueOf(String.valueOf(dlg.getSelectedCounter().getId()))).append(".").append(dlg.getSelectedCounter().getDisplayName()).toString());
			}
		}
	}

	/**
	 * 刷新图像
	 */
	protected void refresh() {
		// The redraw flag is consumed here, so the rebuild happens once, before the next sample.
		if (redraw) {
			// 重绘
			redraw();
			redraw = false;
		}

		// With no counters the bar chart gets an empty dataset, and nothing is added to the table
		// or line chart.
		if (counters == null || counters.size() == 0) {
			List<BarChartData> barChartDatas = new ArrayList<BarChartData>();
			barChart.setDataset(barChartDatas);
			return;
		}

		// Hook that lets subclasses load fresh values into the counters before getValue is read.
		getCounterValues();

		// 获取所有counter的值
		int len = counters.size();
		// All counters in one sample share this timestamp, used both for the chart points and for
		// the table's time column.
		Date time = new Date();
		SQLRow row = new SQLRow(len + 1);
		for (int i = 0; i < len; i++) {
			double value = counters.get(i).getValue();
			// The -1, -1 arguments go to the chart's addValue unchanged along with the series key,
			// time and value.
			timeSeriesChart.addValue(String.valueOf(counters.get(i).getId()), time, value, -1, -1);

			row.setValue(i + 1, value);
		}
		// Column 0 stores the time as formatted text, not as a Date.
		row.setValue(0, DateUtil.getDate(time, "yyyy-MM-dd HH:mm:ss"));
		// 更新数据表格
		tableViewer.add(row);

		// 更新柱状图
		List<BarChartData> barChartDatas = new ArrayList<BarChartData>();
		// Every counter becomes one bar with the same empty category, so all bars sit in one
		// group. The dataset is replaced on each call and shows only the latest values.
		for (Counter c : counters) {
			BarChartData barChartData = new BarChartData();
			barChartData.setValue(c.getValue());
			barChartData.setSeries(c.getName());
			barChartData.setCategory("");
			barChartDatas.add(barChartData);
		}
		barChart.setDataset(barChartDatas);

	}

	/**
	 * 启动线程进入可自动刷新模式
	 */
	public void enableAutoRefresh() {
		// The run flag is shared by the UI thread, the worker thread and disableAutoRefresh;
		// clearing it ends the loop.
		run = true;

		new Thread(new Runnable() {

			// Starts at 0, so the first refresh happens at once. After that, the combo text is
			// read as seconds before each refresh. Example: with 5 in the combo the next sleep is
			// 5000 ms.
			private int interval = 0;

			public void run() {
				while (run) {
					try {
						Thread.sleep(interval * 1000);
					} catch (InterruptedException e1) {
						// An interrupt during the sleep stops auto refresh.
						run = false;
						break;
					}
					// Reading the combo and refreshing happen on the UI thread through syncExec,
					// because SWT widgets may only be used there. The worker waits until each
					// refresh ends.
					Display.getDefault().syncExec(new Runnable() {

						public void run() {
							try {
								// Non-numeric combo text makes valueOf throw, and that stops the
								// loop.
								interval = Integer.valueOf(timeContribution.getCombo().getText());
							} catch (Exception e) {
								run = false;
								// 如果转换失败则停止线程
							}
							// Checked again because disableAutoRefresh may have cleared the flag
							// during the sleep; in that case this pass ends without a refresh.
							if (run) {
								try {
									// 刷新数据
									refresh();
								} catch (Exception e) {
									// 如果发生异常，弹出错误对话框，并停止线程
									ExceptionDialog.showException(getShell(), Messages.getMessage("refresh.data.fail"), e);
									// A failed refresh shows the error and then stops auto refresh
									// instead of repeating the failure.
									run = false;
								}
							}

						}
					});
				}
			}
		}).start();
	}

	/**
	 * 停止线程
	 */
	public void disableAutoRefresh() {
		// Takes effect when the worker next checks the flag, at the latest once its current sleep
		// ends.
		run = false;
	}

	/**
	 * 重绘
	 */
	protected void redraw() {

		// Rebuilds line-chart series and table columns; bar data is replaced on the next refresh.
		addSeries();
		initTableViewer();

	}

	/**
	 * 当page选中时触发此动作
	 */
	protected void selectionPageChanged(int index) {
		super.selectionPageChanged(index);
		// Highlight is enabled only on page 1, the line chart, and only when that chart exists.
		if (timeSeriesChart != null && index == 1) {
			highLightAction.setEnabled(true);
		} else {
			highLightAction.setEnabled(false);
		}

	}

	/**
	 * 获取所有的Counters
	 * 
	 * @return counter列表
	 */
	protected List<Counter> getCounters() {
		// Default gives an empty list and stores it in counters; subclasses return the counters to
		// show.
		counters = new ArrayList<Counter>();
		return counters;
	}

	/**
	 * Empty hook called by refresh before counter values are read.
	 */
	protected void getCounterValues() {

	}

	/**
	 * 初始化actions
	 */
	protected void initActions() {
		// Each action receives this dialog. timeContribution is the combo that enableAutoRefresh
		// reads for its interval.
		refreshAction = new RefreshAction(this);
		timeContribution = new TimeComboContribution("RefreshTime");
		autoRefreshAction = new AutoRefreshAction(this);
		saveToTXTAction = new SaveToTXTAction(this);
		saveToXMLAction = new SaveToXMLAction(this);
		clearAction = new ClearAction(this);
		highLightAction = new HighLightAction(this);
	}

	/**
	 * 添加到toolbar
	 */
	private void initToolBar() {
		// Maps placeholders to contributions: a SeparatorAction becomes a JFace Separator, and a
		// TimeComboAction becomes the shared timeContribution combo. A null array adds nothing.
		IAction[] actions = getToolBarAction();

		if (actions != null) {
			for (IAction action : actions) {
				if (action instanceof SeparatorAction) {
					toolBarManager.add(new Separator());
				} else if (action instanceof TimeComboContribution.TimeComboAction) {
					toolBarManager.add(timeContribution);
				} else {
					toolBarManager.add(action);
				}
			}

		}
	}

	/**
	 * 获取需要放到toolbar的actions
	 */
	protected IAction[] getToolBarAction() {
		// Both save actions start disabled here; this override point also sets their initial
		// state.
		saveToTXTAction.setEnabled(false);
		saveToXMLAction.setEnabled(false);

		// The TimeComboAction instance only marks where initToolBar puts the combo; overriding
		// subclasses control the order of the toolbar items.
		return new IAction[] { clearAction, highLightAction, new SeparatorAction(), new TimeComboContribution.TimeComboAction(), autoRefreshAction, refreshAction, new SeparatorAction(), saveToTXTAction, saveToXMLAction };
	}

}

/*
 * Loads a database SQL log file, runs an analysis query over it and shows the resulting statements
 * in a table, with a detail pane holding the selected SQL text and its explain plan. The toolbar
 * contribution's analy() copies the content filter into sqlContent and runs refresh() inside a
 * progress dialog. refresh() loads the file into a temporary table under a fresh name, fetches
 * SQLFile rows filtered by minimum time and content, and always drops the table. afterFinish then
 * pushes sqlFiles into the table viewer, and saveToExcel writes that same list under the same
 * headers. initToolBar expects initActions to have already created the contribution and the save
 * action.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.ExplainPlanTabItem;
import com.norrolix.monitor.action.SaveToExcelAction;
import com.norrolix.monitor.dao.ISqlDao;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.SQLFile;
import com.norrolix.monitor.table.SQLLogFileAnalyContribution;
import com.norrolix.tool.action.ActionFactory;
import com.norrolix.tool.dao.IExplainPlanDao;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * @description:分析数据库SQL日志文件
 */
public class SqlFileAnalyForm extends BaseMonitorForm {

	/**
	 * Toolbar control that supplies the log file path, the minimum execution time and the SQL
	 * content filter; its analy() override in initActions starts the analysis.
	 */
	private SQLLogFileAnalyContribution sqlLogFileAnalyContribution;

	private SaveToExcelAction saveToExcelAction;
	private ISqlDao sqlDao = DaoFactory.getDao(ISqlDao.class);

	/**
	 * Detail section below the table; a table selection expands it if the user has collapsed it.
	 */
	private Section sqlSection;
	private SqlTextViewer textViewer;
	private ExplainPlanTabItem explainPlanTabItem;

	/**
	 * 显示的表格模型
	 */
	private CommonTableViewer tableViewer;
	/*
	 * SQL日志分析结果
	 */
	List<SQLFile> sqlFiles = new ArrayList<SQLFile>();
	/**
	 * Content filter handed to getSQLFiles; it is copied from the contribution in analy() just
	 * before refresh runs, and starts empty.
	 */
	private String sqlContent = "";

	public SqlFileAnalyForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
	}

	@Override
	protected IToolBarManager createToolBarManager(MonitorForm form) {
		// Gives the toolbar a zero-margin single-column grid that fills its cell, with a 30-pixel
		// height hint.
		IToolBarManager toolBarMgr = super.createToolBarManager(form);
		ToolBar toolbar = ((ToolBarManager) toolBarMgr).getControl();
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		toolbar.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 30;
		toolbar.setLayoutData(gd);
		return toolBarMgr;
	}

	/**
	 * Header order must match the indexes in getColumnText (0 to 11) and the column numbers used
	 * in saveToExcel, or headers and values drift apart.
	 */
	private String[] getColumnNames() {
		return new String[] { Messages.getMessage("sqllogile.column.id"),
				Messages.getMessage("sqllogile.column.sqlstr"),
				Messages.getMessage("sqllogile.column.max_exectime"),
				Messages.getMessage("sqllogile.column.min_exectime"),
				Messages.getMessage("sqllogile.column.avg_exectime"), Messages.getMessage("sqllogile.column.count"),
				Messages.getMessage("sqllogile.column.starttime"), Messages.getMessage("sqllogile.column.sess"),
				Messages.getMessage("sqllogile.column.trxid"), Messages.getMessage("sqllogile.column.stmt"),
				Messages.getMessage("sqllogile.column.appname"), Messages.getMessage("sqllogile.column.ip") };
	}

	@Override
	protected void createContentSection(FormToolkit toolkit, Composite contentComp) {
		// Vertical sash with the result table on top and the SQL details below.
		SashForm contentSash = new SashForm(contentComp, SWT.VERTICAL | SWT.NO_BACKGROUND);
		contentSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Section contentSection = toolkit.createSection(contentSash,
				ExpandableComposite.NO_TITLE | ExpandableComposite.EXPANDED);
		contentSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createTableViewer(contentSection);
		// The table is built first because the section needs its control as client.
		contentSection.setClient(tableViewer.getTable());
		createDetailsection(toolkit, contentSash);

		// Runs after both panes exist: it fills tableViewer, and its listener uses textViewer,
		// sqlSection and explainPlanTabItem from createDetailsection.
		initComp();

		// A 6:4 split gives the table 60% of the height and the details 40%.
		contentSash.setWeights(new int[] { 6, 4 });
	}

	@Override
	protected boolean showDetail() {
		return false;
	}

	@Override
	protected void initComp() {
		// Shows the headers with no rows until an analysis finishes.
		tableViewer.setElements(getColumnNames(), new SQLFile[0]);
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				// Clearing the selection also clears the SQL text, but the explain tab keeps its
				// last plan.
				if (selection.isEmpty()) {
					textViewer.getTextWidget().setText("");
				} else {
					// The table allows multi-select, but only the first selected statement is
					// shown.
					SQLFile sqlFile = (SQLFile) selection.getFirstElement();

					// Painting is paused while the text is replaced and then resumed.
					textViewer.getTextWidget().setRedraw(false);
					textViewer.getTextWidget().setText(sqlFile.getSqlStr() + "\n\n" + "\n");
					textViewer.getTextWidget().setRedraw(true);

					sqlSection.setExpanded(true);

					// 显示执行计划
					String explainPlan = null;
					// The DAO is looked up on every selection, and the plan is computed for the
					// selected statement's text.
					IExplainPlanDao planDao = DaoFactory.getDao(IExplainPlanDao.class);
					try {
						explainPlan = planDao.getExplainPlan(sqlFile.getSqlStr());
						explainPlanTabItem.init(explainPlan);
					} catch (Exception e) {
						explainPlanTabItem.initNoExplain();
					}
					
				}
			}
		});
	}

	@Override
	protected void createTableViewer(Composite contentSection) {
		tableViewer = new CommonTableViewer(contentSection, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION) {

			@Override
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			@Override
			public int getTableType() {
				return 1;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				// Maps a column index to text; numeric fields become text through string
				// concatenation, and an index outside 0 to 11 yields an empty string.
				SQLFile sqlFile = (SQLFile) element;
				String value = "";
				switch (columnIndex) {
				case 0:
					value = sqlFile.getId();
					break;
				case 1:
					value = sqlFile.getSqlStr();
					break;
				case 2:
					value = sqlFile.getMaxTime() + "";
					break;
				case 3:
					value = sqlFile.getMinTime() + "";
					break;
				case 4:
					value = sqlFile.getAvgTime() + "";
					break;
				case 5:
					value = sqlFile.getCount() + "";
					break;
				case 6:
					value = sqlFile.getStartTime() + "";
					break;
				case 7:
					value = sqlFile.getSess();
					break;
				case 8:
					value = sqlFile.getTrxid();
					break;
				case 9:
					value = sqlFile.getStmt();
					break;
				case 10:
					value = sqlFile.getAppname();
					break;
				case 11:
					value = sqlFile.getIp();
					break;
				default:
					break;
				}
				return value;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				// Only the SQL text column is forced to left alignment; all others use the
				// inherited style.
				switch (columnIndex) {
				case 1: // SQL语句
					return SWT.LEFT;
				}
				return super.getColumnStyle(columnIndex);
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				// Fixed widths cover columns 0 to 6; the session, transaction, statement,
				// application and IP columns fall back to the inherited width.
				switch (columnIndex) {
				case 0:
					return 40;
				case 1:
					return 500;
				case 2:
					return 120;
				case 3:
					return 120;
				case 4:
					return 120;
				case 5:
					return 70;
				case 6:
					return 120;
				}
				return super.getColumnWidth(columnIndex);
			}
		};
	}

	/**
	 * Builds a collapsible titled section holding a tab folder with two tabs: read-only SQL text
	 * and the explain plan.
	 */
	protected void createDetailsection(FormToolkit toolkit, Composite root) {
		sqlSection = toolkit.createSection(root, Section.TITLE_BAR | ExpandableComposite.EXPANDED | ExpandableComposite.TWISTIE);
		// Spans three grid columns and does not grab extra vertical space.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		sqlSection.setLayoutData(gridData);
		sqlSection.setText(Messages.getMessage("form.sql.section.detail"));

		TabFolder folder = new TabFolder(sqlSection, SWT.NO_BACKGROUND);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		folder.setLayoutData(gd);

		TabItem sqlItem = new TabItem(folder, SWT.BORDER);
		sqlItem.setText(Messages.getMessage("editor.sql.sql.title"));
		textViewer = new SqlTextViewer(folder, SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		textViewer.setDocument(new Document());
		textViewer.setText("\n\n\n\n");
		// Uses the monospace text font so SQL layout is kept.
		textViewer.getTextWidget().setFont(JFaceResources.getTextFont());
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		textViewer.getTextWidget().setLayoutData(gridData);
		sqlItem.setControl(textViewer.getControl());

		// explain选项卡
		TabItem explainItem = new TabItem(folder, SWT.BORDER);
		explainItem.setText(Messages.getMessage("form.sql.item.explainPlan"));
		explainPlanTabItem = new ExplainPlanTabItem(folder, SWT.NONE);
		explainItem.setControl(explainPlanTabItem);

		sqlSection.setClient(folder);
	}

	/**
	 * 读取SQL日志文件并查询分析结果
	 */
	@Override
	public void refresh() {
		// Binds this form's session as the current one before the DAO calls below, since refresh
		// runs inside a progress task.
		SessionContext.setCurrentSession(getSession());
		int minTime = sqlLogFileAnalyContribution.getMinTime();
		String sqlLogFile = sqlLogFileAnalyContribution.getSqlLogFile();
		// With no file chosen nothing happens, and sqlFiles keeps its previous results.
		if (StringUtil.isNotEmpty(sqlLogFile)) {
			// System.nanoTime makes each run's temporary table name distinct, for example
			// MONITOR_LOG_COMMIT_81234567890.
			String tableName = "MONITOR_LOG_COMMIT_" + System.nanoTime();
			try {
				// 文件读取
				int lineCount = sqlDao.readFileByLines(sqlLogFile, tableName);
				if (lineCount > 0) {
					sqlFiles = sqlDao.getSQLFiles(tableName, minTime, sqlContent);
				} else {
					sqlFiles = new ArrayList<SQLFile>();
				}
			} catch (Exception ex) {
				sqlFiles = new ArrayList<SQLFile>();
				ex.printStackTrace();
				throw ex;
			} finally {
				// The temporary table is dropped on success and on failure; a failed drop is only
				// printed so it cannot hide the original exception.
				try {
					sqlDao.dropTable(tableName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存成Excel
	 */
	@Override
	public void saveToExcel(final String fileName) throws IOException {
		ProgressDialog.Task task = new ProgressDialog.Task() {

			// Progress counts 20 units, but all of them are reported at once after the file is
			// written, because worked stays 0.
			int totalWork = 20;
			int worked = 0;

			@Override
			public void run() throws Exception {
				ExcelWriter writer = null;
				Object workbook = null;
				try {
					// FileUtil.ensureFileExists is called before the writer is obtained for
					// fileName.
					FileUtil.ensureFileExists(fileName);
					writer = ExcelHandlerFactory.getExcelWriter(fileName);
					workbook = writer.createWorkbook(fileName);
					Object sheet = writer.createSheet(workbook, Messages.getMessage("savetoexcel.sqllogfile.sheetname"), 0);

					int row = 0;
					int column = 0;

					for (String columnName : getColumnNames()) {
						writer.setCellValue(sheet, row, column++, columnName, null);
					}
					// With a null or empty result list, only the header row is written.
					if (sqlFiles != null && sqlFiles.size() > 0) {
						for (int i = 0; i < sqlFiles.size(); i++) {
							SQLFile sqlFile = sqlFiles.get(i);
							// Data rows start at row 1, just below the header row.
							writer.setCellValue(sheet, row + i + 1, 0, sqlFile.getId(), null);
							writer.setCellValue(sheet, row + i + 1, 1,
									sqlFile.getSqlStr() == null ? "" : sqlFile.getSqlStr().length() > 3000 ? sqlFile.getSqlStr().substring(0, 3000) : sqlFile.getSqlStr(), null);
							writer.setCellValue(sheet, row + i + 1, 2, sqlFile.getMaxTime() + "", null);
							writer.setCellValue(sheet, row + i + 1, 3, sqlFile.getMinTime() + "", null);
							writer.setCellValue(sheet, row + i + 1, 4, sqlFile.getAvgTime() + "", null);
							writer.setCellValue(sheet, row + i + 1, 5, sqlFile.getCount() + "", null);
							// The start time is passed unconverted, unlike the numeric columns,
							// which are made into strings.
							writer.setCellValue(sheet, row + i + 1, 6, sqlFile.getStartTime(), null);
							writer.setCellValue(sheet, row + i + 1, 7, sqlFile.getSess(), null);
							writer.setCellValue(sheet, row + i + 1, 8, sqlFile.getTrxid(), null);
							writer.setCellValue(sheet, row + i + 1, 9, sqlFile.getStmt(), null);
							writer.setCellValue(sheet, row + i + 1, 10, sqlFile.getAppname(), null);
							writer.setCellValue(sheet, row + i + 1, 11, sqlFile.getIp(), null);
						}
					}
					writer.write(workbook);
					worked(totalWork - worked);
				} finally {
					// Close is attempted only if both writer and workbook were created; a failure
					// there is printed and not rethrown.
					if (writer != null && workbook != null) {
						try {
							writer.close(workbook);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public int getTotalWork() {
				return totalWork;
			}

			@Override
			public String getTitle() {
				return Messages.getMessage("action.savetofile.title");
			}

			@Override
			public String getName() {
				return Messages.getMessage("editor.data.savetofile.name", new Object[] { fileName });
			}

			@Override
			public void handleException(Throwable t) {
				SimpleMessageDialog.openError(SqlFileAnalyForm.this.getShell(), Messages.getMessage("error.savetofile", new Object[] { fileName }), t);
			}
		};
		ProgressDialog.runWithProgress(getShell(), task);
	}

	@Override
	protected void initActions() {
		// Both objects must exist before initToolBar adds them to the toolbar.
		saveToExcelAction = new SaveToExcelAction(this);

		sqlLogFileAnalyContribution = new SQLLogFileAnalyContribution("sqlLogFileAnalyContribution") {
			@Override
			protected void analy() {
				// The filter is captured on the calling side before the background task, so
				// refresh reads a fixed value.
				SqlFileAnalyForm.this.sqlContent = sqlLogFileAnalyContribution.getSqlContent();
				// 后台执行分析任务
				ProgressDialog.Task task = new ProgressDialog.Task() {

					@Override
					public void run() throws Exception {
						SqlFileAnalyForm.this.refresh();
					}

					@Override
					public boolean isCancelable() {
						// Cancelling is disabled because refresh is not built to stop midway; this
						// also keeps the temporary table from being left behind.
						return false;
					}

					@Override
					public String getTitle() {
						return Messages.getMessage("monitor.form.sqlFileAnalyForm.progress.refresh.title");
					}

					@Override
					public String getName() {
						return Messages.getMessage("monitor.form.sqlFileAnalyForm.progress.refresh.name");
					}

					@Override
					public void handleException(Throwable t) {
						ExceptionDialog.showCommonException(SqlFileAnalyForm.this.getShell(), Messages.getMessage("refresh.data.fail"), t);
					}

					@Override
					public void afterFinish() {
						// Moves the current sqlFiles, possibly empty after a failed run, into the
						// table.
						tableViewer.setElements(sqlFiles.toArray(new SQLFile[sqlFiles.size()]));
					}
				};
				ProgressDialog.runWithProgress(SqlFileAnalyForm.this.getShell(), task);
			}
		};
	}

	@Override
	protected void initToolBar() {
		// Contribution first, then a separator, then the Excel export.
		toolBarMgr.add(sqlLogFileAnalyContribution);
		toolBarMgr.add(new Separator());
		toolBarMgr.add(saveToExcelAction);
	}

	@Override
	protected void initPopupMenu(CommonTableViewer tv, IAction[] actions) {
		MenuManager tablePopupMenuMgr = new MenuManager();
		tablePopupMenuMgr.add(ActionFactory.COPY);
		Control table = tv.getTable();
		table.setMenu(tablePopupMenuMgr.createContextMenu(table));
	}

}

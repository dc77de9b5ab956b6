/*
 * Builds a two-page index tuning wizard. The first page takes either one typed SQL query or a
 * script file path, plus options to refresh statistics for the whole database or for one chosen
 * table. The second page lists recommended indexes. Moving to the second page validates the input,
 * runs the chosen statistics updates, asks the performance-tuning DAO for advice on each query,
 * and turns each advice string into an IndexRecommend row that also shows the table's existing
 * indexes. addPages must build both pages before initdata runs, because initdata fills widgets
 * that addQueryPage creates.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.sql.yacc.SQLLexer;
import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.monitor.dao.IPerformanceTuningDao;
import com.norrolix.monitor.model.IndexRecommend;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * 索引调优向导窗口.
 * 
 */
public class IndexTuneWizardDialog extends BaseWizardDialog {

	// 控件
	private Text sqlText;
	private CommonTableViewer recommendTableViewer;
	private Button singleQueryBtn;
	private Button queryScriptBtn;
	private Text scriptFileText;
	private Button browseBtn;

	// dao
	private IPerformanceTuningDao dao = DaoFactory
			.getDao(IPerformanceTuningDao.class);
	/**
	 * Keys of the rows already shown, each built as "schema.table" plus the recommended column
	 * string. The list is only non-null in script mode, where it stops a recommendation repeated
	 * by several statements from being added twice; single-query mode sets it to null, so no rows
	 * are dropped.
	 */
	private List<String> tableAndColNames;

	private Button updateDatabaseBtn;
	private Button updateTableBtn;
	private Combo schemasComb;
	private Combo tablesComb;
	private Composite tableComp;

	/**
	 * These three DAOs are package-private, unlike the other fields. They serve the schema and
	 * table combos and the statistics updates.
	 */
	ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
	ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
	IDatabaseDao databaseDao = DaoFactory.getDao(IDatabaseDao.class);

	public IndexTuneWizardDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dialog.indexwizard.title"));
		newShell.setImage(ImageFactory.getImage(Images.INDEX_OPTIMIZE));
		WorkbenchManager.setHelp(newShell,
				"com.norrolix.monitor.IndexWizardDialog");
	}

	protected void addPages() {

		addQueryPage();
		addRecommendPage();
		// This must run after addQueryPage, since it fills schemasComb and hides tableComp, and
		// both are created there.
		initdata();

	}

	/**
	 * Loads all schema names into the schema combo and preselects the first when any exist. It
	 * keeps the table picker hidden until the update-table checkbox is ticked. A DAO failure is
	 * shown in an exception dialog rather than thrown, so the wizard still opens with empty
	 * combos.
	 */
	private void initdata() {
		try {
			schemasComb.removeAll();
			List<String> schemaNames = schemaDao
					.getSchemaNames();
			for (String schemaName : schemaNames) {
				schemasComb.add(schemaName);
			}
			if (schemaNames.size() > 0) {
				schemasComb.select(0);
			}
			tableComp.setVisible(false);
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
		}

	}

	/**
	 * Replaces the table combo's items with the tables of the given schema and selects the first
	 * when the list is not empty. The schema combo's modify listener calls this, so the list
	 * follows whatever text the schema combo holds.
	 */
	public void initTableComb(String schemaName) {
		try {
			tablesComb.removeAll();
			List<String> tableNames = tableDao.getTableNames(
					schemaName, 2);
			for (String tableName : tableNames) {
				tablesComb.add(tableName);
			}
			if (tableNames.size() > 0) {
				tablesComb.select(0);
			}
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
		}
	}

	/**
	 * 
	 * 查询页面.
	 * 
	 */
	private void addQueryPage() {

		Composite page = newPage(Messages.getMessage("dialog.indexwizard.page.sql"));
		((GridLayout) page.getLayout()).verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;

		singleQueryBtn = new Button(page, SWT.RADIO);
		singleQueryBtn.setText(Messages.getMessage("dialog.indexwizard.btn.singleQuery"));
		// The two radio buttons share a parent, so SWT also sends a selection event to
		// singleQueryBtn when it is deselected by picking queryScriptBtn. That is why this one
		// listener handles both modes and queryScriptBtn needs none.
		singleQueryBtn.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {

				if (singleQueryBtn.getSelection()) {
					sqlText.setEditable(true);
					scriptFileText.setEditable(false);
					browseBtn.setEnabled(false);
				} else {
					sqlText.setEditable(false);
					scriptFileText.setEditable(true);
					browseBtn.setEnabled(true);
				}

			}

		});
		sqlText = new Text(page, SWT.BORDER | SWT.MULTI);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 200;
		gridData.heightHint = 100;
		sqlText.setLayoutData(gridData);

		queryScriptBtn = new Button(page, SWT.RADIO);
		queryScriptBtn.setText(Messages.getMessage("dialog.indexwizard.btn.queryScript"));

		Composite scriptComp = new Composite(page, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		scriptComp.setLayout(layout);
		scriptComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		scriptFileText = new Text(scriptComp, SWT.BORDER);
		scriptFileText.setLayoutData(gridData);

		browseBtn = new Button(scriptComp, SWT.PUSH);
		browseBtn.setText(Messages.getMessage("file.browse"));
		// Opens a file chooser limited to the SQL filters in Globals. Only a chosen path replaces
		// the field; cancelling returns null and leaves the field as it was.
		browseBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				FileDialog fileDialog = new FileDialog(getShell());
				// 设置过滤器
				fileDialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
				fileDialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
				String newFileName = fileDialog.open();

				if (newFileName != null) {
					scriptFileText.setText(newFileName);
				}
			}
		});

		// Calling setSelection in code does not fire selection events, so the editable and enabled
		// states for the starting single-query mode are set here by hand.
		singleQueryBtn.setSelection(true);
		scriptFileText.setEditable(false);
		browseBtn.setEnabled(false);

		StyledText introText = new StyledText(page, SWT.WRAP | SWT.NO_FOCUS
				| SWT.READ_ONLY);
		introText.setEditable(false);
		introText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		introText.setLineSpacing(10);
		introText.setBackground(queryScriptBtn.getBackground());
		introText.setText(Messages.getMessage("dialog.indexwizard.updatestatics.tip"));

		updateDatabaseBtn = new Button(page, SWT.CHECK);
		updateDatabaseBtn.setText(Messages.getMessage("dialog.indexwizard.btn.updatedatabase"));

		updateTableBtn = new Button(page, SWT.CHECK);
		updateTableBtn.setText(Messages.getMessage("dialog.indexwizard.btn.updatetable"));

		// Shows the schema and table pickers only while the update-table box is checked. Their
		// values are read in selectionPageChanged only when the box is checked.
		updateTableBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (updateTableBtn.getSelection()) {
					tableComp.setVisible(true);
				} else {
					tableComp.setVisible(false);
				}

			}

		});

		tableComp = new Composite(page, SWT.NONE);
		layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		layout.marginLeft = 10;
		tableComp.setLayout(layout);
		tableComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label label = new Label(tableComp, SWT.NONE);
		label.setText(Messages.getMessage("dialog.indexwizard.label.selecttable"));
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		label = new Label(tableComp, SWT.NONE);
		label.setText(Messages.getMessage("dialog.indexwizard.label.shcemaName"));

		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		schemasComb = new Combo(tableComp, SWT.NONE);
		schemasComb.setLayoutData(gridData);

		label = new Label(tableComp, SWT.NONE);
		label.setText(Messages.getMessage("dialog.indexwizard.label.tableName"));
		tablesComb = new Combo(tableComp, SWT.NONE);

		
		
		// Fires on every change to the schema text, including typing, since the combo is not
		// read-only. Each change reloads the table list for that schema.
		schemasComb.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				initTableComb(schemasComb.getText());
			}

		});

	}

	/**
	 * 
	 * 建议页面.
	 * 
	 */
	private void addRecommendPage() {
		Composite page = newPage(Messages.getMessage("dialog.indexwizard.page.recommend"));
		((GridLayout) page.getLayout()).verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;

		Label describeLabel = new Label(page, SWT.NONE);
		describeLabel.setText("");
		StyledText introText = new StyledText(page, SWT.WRAP | SWT.NO_FOCUS
				| SWT.READ_ONLY);
		introText.setEditable(false);
		introText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		introText.setLineSpacing(10);
		introText.setBackground(describeLabel.getBackground());
		introText.setText(Messages.getMessage("dialog.indexwizard.label.recommend"));

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		recommendTableViewer = createRecommendTableViewer(page);
		recommendTableViewer.getTable().setLayoutData(gridData);

		// Sets the three column headers and starts with no rows. The header order must match the
		// column indexes used in getColumnText.
		recommendTableViewer
				.setElements(new String[] {
						Messages.getMessage("dialog.indexwizard.label.table.column.tbOrvname"),
						Messages.getMessage("dialog.indexwizard.label.table.column.existIndex"),
						Messages.getMessage("dialog.indexwizard.label.table.column.recomendIndex")},
						new IndexRecommend[0]);

	}

	/**
	 * 生成索引建议
	 */
	@Override
	protected void selectionPageChanged(int index) {
		// Index 1 is the recommendation page. The work below runs each time that page is entered,
		// so going back and returning repeats the statistics updates and the advice queries.
		if (index == 1) {
			// If validation fails, the wizard returns to the query page and skips the super call,
			// so the recommendation page is not shown.
			if (!check()) {
				selectPage(0);
				return;
			}
			if (updateDatabaseBtn.getSelection()) {
				databaseDao.updateDatabaseStatistic();
			}
			if (updateTableBtn.getSelection()) {
				String schemaName = schemasComb.getText();
				String tableName = tablesComb.getText();
				// The table statistics update is skipped without any message if either combo is
				// empty.
				if (StringUtil.isNotEmpty(schemaName)
						&& StringUtil.isNotEmpty(tableName)) {
					Table table = new Table();
					Schema schema = new Schema();
					schema.setName(schemaName);
					table.setSchema(schema);
					table.setName(tableName);
					tableDao.updateTableStatistic(
							table, true, false, false);
				}
			}
			if (!singleQueryBtn.getSelection()) {
				List<String> sqls = parseSqls(scriptFileText.getText().trim());
				// A null result means the file could not be read or split. parseSqls has already
				// shown the error.
				if (sqls == null) {
					selectPage(0);
					return;
				}
				// Clears the old rows and starts a new list of keys. Duplicate filtering therefore
				// applies only within this one run over the script.
				recommendTableViewer.remove(recommendTableViewer.getElements());
				tableAndColNames = new ArrayList<String>();
				try {
					// 循环取sql
					for (String sql : sqls) {
						List<String> adviceInfos = getAdviceInfos(sql);
						recommendTableViewer.add(parseAdvices(adviceInfos));
					}
				} catch (Exception e) {
					ExceptionDialog.showException(getShell(), e.getMessage(), e);
					selectPage(0);
					return;
				}
			} else {
				// Setting the list to null turns off duplicate filtering in parseAdvices, and
				// setElements replaces the old rows.
				tableAndColNames = null;
				List<String> adviceInfos = new ArrayList<String>();
				try {
					adviceInfos = getAdviceInfos(sqlText
							.getText().trim());
				} catch (Exception e) {
					ExceptionDialog.showException(getShell(), e.getMessage(), e);
					selectPage(0);
					return;
				}
				recommendTableViewer.setElements(parseAdvices(adviceInfos));
			}
		}

		super.selectionPageChanged(index);

	}

	/**
	 * Reads the script using the encoding that EncodingDetector finds and lets SQLUtil.splitSqls
	 * cut it into statements. A statement is kept only when it is longer than six characters and
	 * its first six characters, compared without regard to case, are "select". For example,
	 * "SELECT * FROM t" is kept and "update t set a=1" is dropped. Any exception is shown in an
	 * error dialog and leads to a null return instead of a list. The reader is closed in every
	 * case.
	 */
	private List<String> parseSqls(String fileName) {
		List<String> sqls = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			InputStream bufferInputStream = null;
			// 获取编码文字
			EncodingDetector encodingDetector = new EncodingDetector();
			int type = encodingDetector.detectEncoding(new File(fileName),
					10000);
			String encoding = Encoding.javaname[type];
			InputStream fileInputStream = new FileInputStream(fileName);
			bufferInputStream = new BufferedInputStream(fileInputStream, 10 * 1024 * 1024);

			InputStreamReader in = new InputStreamReader(bufferInputStream, encoding);
			reader = new BufferedReader(in, 10 * 1024 * 1024);
			SQLUtil.splitSqls(
					reader, null, new SQLLexer.SQLLexerListener() {
						public void sqlStatementFound(String sql, SqlPosition sqlPosition) {
							if (sql.length() > 6) {
								String prefix = sql.substring(0, 6).toLowerCase();
								if (prefix.equals("insert")
										|| prefix.equals("update")
										|| prefix.equals("delete")) {
									return;
								}
								if (prefix.equals("select")) {
									sqls.add(sql);
								}
							}

						}

						public void parseError(Exception e) {
						}

						public void parseEnd() {

						}
					});

			return sqls;
		} catch (Exception e) {
			ExceptionDialog.openError(getShell(), e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private List<String> getAdviceInfos(String sql) {
		return dao.getAdviceInfos(sql);
	}

	/**
	 * Each advice string must hold a "." and a later "(". For "s1.orders(col_a,col_b)" the schema
	 * is "s1", the table is "orders" and the recommended index text is "(col_a,col_b)", with the
	 * parenthesis kept. A string without those characters makes substring throw, and
	 * selectionPageChanged catches that.
	 */
	private IndexRecommend[] parseAdvices(List<String> adviceInfos) {
		List<IndexRecommend> indexRecommendModes = new ArrayList<IndexRecommend>();
		for (String adviceInfo : adviceInfos) {
			String schemaName = adviceInfo.substring(0, adviceInfo.indexOf("."));
			String tableName = adviceInfo.substring(adviceInfo.indexOf(".") + 1,
					adviceInfo.indexOf("("));
			String colStr = adviceInfo.substring(adviceInfo.indexOf("("),
					adviceInfo.length());
			List<String> existIndexes = dao
					.getIndexsByTableName(schemaName, tableName);
			String existIndexStr = "";
			// Joins the existing index names with commas and no spaces, so ["ix1","ix2"] becomes
			// "ix1,ix2". An empty list leaves the string empty, and the localized "no existing
			// index" text is shown instead.
			for (int i = 0; i < existIndexes.size(); i++) {
				existIndexStr += existIndexes.get(i);
				if (i != existIndexes.size() - 1) {
					existIndexStr += ",";
				}
			}
			IndexRecommend indexRecommendMode = new IndexRecommend();
			indexRecommendMode.setTableOrViewName(schemaName + "." + tableName);
			if (StringUtil.isEmpty(existIndexStr)) {
				indexRecommendMode
						.setExistIndex(Messages.getMessage("dialog.indexwizard.indexrecomend.noexistIndex"));
			} else {
				indexRecommendMode.setExistIndex(existIndexStr);
			}
			indexRecommendMode.setRecommendIndex(colStr);
			// The key is the table name joined to the column text, for example
			// "s1.orders(col_a,col_b)". The first row with a given key is kept and later rows with
			// the same key are skipped.
			if (tableAndColNames != null
					&& tableAndColNames.contains(indexRecommendMode
							.getTableOrViewName()
							+ indexRecommendMode.getRecommendIndex())) {
				continue;
			} else {
				if (tableAndColNames != null) {
					tableAndColNames.add(indexRecommendMode.getTableOrViewName()
							+ indexRecommendMode.getRecommendIndex());
				}
				indexRecommendModes.add(indexRecommendMode);
			}
		}
		return indexRecommendModes.toArray(new IndexRecommend[indexRecommendModes
				.size()]);
	}

	/**
	 * 查询界面检查.
	 */
	private boolean check() {

		// In single-query mode the query text must not be blank once trimmed. In script mode the
		// trimmed path must not be blank, must not be a directory and must exist. Each failure
		// shows its own localized error and returns false.
		if (singleQueryBtn.getSelection()) {
			if (StringUtil.isEmpty(sqlText.getText().trim())) {
				SimpleMessageDialog.openError(
						getShell(),
						Messages
								.getMessage("dialog.indexwizard.sql.empty"));
				return false;
			}
		}
		String fileName = scriptFileText.getText().trim();
		if (queryScriptBtn.getSelection()) {
			if (StringUtil.isEmpty(fileName)) {
				SimpleMessageDialog.openError(
						getShell(),
						Messages
								.getMessage("dialog.indexwizard.script.empty"));
				return false;
			} else {// 判断文件是否存在
				File file = new File(fileName);
				if (file.isDirectory()) {
					SimpleMessageDialog
							.openError(
									getShell(),
									Messages
											.getMessage("dialog.indexwizard.scrip.notFile"));
					return false;
				} else if (!file.exists()) {
					SimpleMessageDialog
							.openError(
									getShell(),
									Messages
											.getMessage("dialog.indexwizard.file.notexist"));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 建议表格.
	 * 
	 * @param parent
	 *            - 父容器.
	 * @return 表格.
	 */
	protected CommonTableViewer createRecommendTableViewer(Composite parent) {
		// The viewer is read-only because canModify always returns false. Columns 0, 1 and 2 show
		// the table or view name, the existing indexes and the recommended index, in the same
		// order as the headers set in addRecommendPage. Any other column index shows an empty
		// string, and every column is 150 wide.
		return new CommonTableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION
				| SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL) {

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
				IndexRecommend row = (IndexRecommend) element;
				switch (columnIndex) {
				case 0:
					return row.getTableOrViewName();
				case 1:
					return row.getExistIndex();
				case 2:
					return row.getRecommendIndex();
				default:
					return "";
				}
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				return 150;
			}
		};
	}

}

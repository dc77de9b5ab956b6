/*
 * Builds a three-page wizard that shows database information, flags data files whose use ratio is
 * at least 70%, and lets the user change data file sizes. addPages creates the three table viewers
 * empty, and initDialog then loads the database rows and data files and fills all three, so the
 * viewers must exist before initDialog runs. Only the size column of the maintenance table can be
 * edited; modify checks each new size against a minimum taken from the session database's page
 * size and stores it on the DataFile. finishPressed sends back only files whose size differs from
 * their old size.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.manager.model.Database;
import com.norrolix.monitor.dao.IPerformanceTuningDao;
import com.norrolix.monitor.model.DataFile;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.service.IDatabaseService;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DatabasePhysicalMaintainDialog extends BaseWizardDialog {

	private CommonTableViewer databaseTableViewer;
	private CommonTableViewer dataFileTableViewer;
	private CommonTableViewer databaseAnalyseTableViewer;
	/**
	 * Multiplies by 100 and keeps at most two decimals, e.g. 0.7234 gives "72.34%" and 0.7 gives
	 * "70%"; used by both the analysis rows and the maintenance table.
	 */
	private DecimalFormat percentFormat = new DecimalFormat("#.##%");
	
	private IPerformanceTuningDao performanceTuningDao = DaoFactory.getDao(IPerformanceTuningDao.class);
	private IDatabaseService databaseService = ServiceLocator.getService(IDatabaseService.class);
	
	/**
	 * Headers for the two-column database table, whose cells come straight from SQLRow values by
	 * column index.
	 */
	private String[] databaseTVNames = new String[] {
			Messages.getMessage("dialog.databaselogicalmaintain.dbtable.column.name"),
			Messages.getMessage("dialog.databaselogicalmaintain.dbtable.column.value") };
	
	/**
	 * Headers for the analysis table; each summary row built in initDialog has exactly these two
	 * values.
	 */
	String[] databaseAnalyseTVNames=new String[]{
			Messages.getMessage("dialog.databaselogicalmaintain.dbtable.column.name"),
			Messages.getMessage("dialog.databaselogicalmaintain.dbtable.column.value"),};
	
	/**
	 * Four headers in the order getColumnText of the maintenance table returns them: tablespace,
	 * path, size, use ratio.
	 */
	String[] dataFileTVNames=new String[]{
			Messages.getMessage("dialog.databasephysicalmaintain.tablespace"),
			Messages.getMessage("dialog.databaselogicalmaintain.filepath"),
			Messages.getMessage("dialog.databaselogicalmaintain.filesize"),
			Messages.getMessage("dialog.databaselogicalmaintain.fileuseratio")};

	public DatabasePhysicalMaintainDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void initDialog() {
		super.initDialog();

		List<DataFile> dataFileList = new ArrayList<DataFile>();
		SQLRow[] databaseInfos = new SQLRow[0];
		try {
			databaseInfos = databaseService.getDatabase(null);
			dataFileList = performanceTuningDao.getDataFile(null);
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
			return;
		}
		
		boolean isExistMaintainDataFile = false;
		List<DataFile> dataFileMaintainList = new ArrayList<DataFile>();
		/** 需要清理的数据文件(使用率>=70%) */
		for (DataFile dataFile : dataFileList) {
			if (dataFile.getFileUseRatio() >= 0.7) {
				isExistMaintainDataFile = true;
				dataFileMaintainList.add(dataFile);
			}
		}

		// One summary row plus one row per flagged file, e.g. three flagged files give four rows;
		// rowCount walks through them in order.
		SQLRow[] sqlRows = new SQLRow[1 + dataFileMaintainList.size()];
		int rowCount = 0;
		int rowNumber;
		/** 增加数据文件信息第一行:是否需要清理 */
		rowNumber = rowCount++;
		// The first row always says whether any file was flagged, even when the list is empty and
		// it is the only row.
		sqlRows[rowNumber] = new SQLRow(2);
		sqlRows[rowNumber].setValue(
				0,
				Messages.getMessage("dialog.databasephysicalmaintain.datafiletable.columnname.isneedMaintain"));
		sqlRows[rowNumber].setValue(
				1,
				isExistMaintainDataFile ? Messages.getMessage("text.yes")
						: Messages.getMessage("text.no"));

		/** 增加数据文件使用率不低于70%的详细信息 */
		for (DataFile dataFile : dataFileMaintainList) {
			// Each flagged file adds its path and its ratio formatted as a percentage.
			rowNumber = rowCount++;
			sqlRows[rowNumber] = new SQLRow(2);
			sqlRows[rowNumber].setValue(0, dataFile.getFilePath());
			sqlRows[rowNumber].setValue(1, percentFormat.format(dataFile.getFileUseRatio()));
		}

		databaseTableViewer.setElements(databaseInfos);
		databaseAnalyseTableViewer.setElements(sqlRows);
		// The maintenance table gets every data file, not only the flagged ones; its elements are
		// the DataFile objects that modify edits and finishPressed reads back.
		dataFileTableViewer.setElements(dataFileList.toArray(new DataFile[dataFileList.size()]));
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dialog.databasephysicalmaintain.title"));
		newShell.setImage(ImageFactory.getImage(Images.DB_PHY_SAVE_GUIDE));
		WorkbenchManager.setHelp(newShell, "com.norrolix.monitor.DatabasePhyMaintainDialog");
	}

	@Override
	public void finishPressed() {
		/** 数据文件信息更新 */
		DataFile[] datafiles = (DataFile[]) dataFileTableViewer.getElements();
		try {
			// Stops at the first failure: files earlier in the array have already been resized,
			// later ones are not tried, and the dialog stays open because super.finishPressed is
			// skipped.
			for (DataFile datafile : datafiles) {
				// Comparing with the old size skips files the user did not change, so only edited
				// sizes reach the DAO.
				if (datafile.getFileSize() != datafile.getOldFileSize()) {
					performanceTuningDao.modifyDataFileSize(datafile);
				}
			}
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
			return;
		}
		// Only reached after every changed file was updated without an exception.
		super.finishPressed();
	}

	/**
	 * Builds the first page: a read-only two-column table of database SQLRows, 250 wide per
	 * column, with the value column left-aligned.
	 */
	private void addCommonPage() {
		Composite page = newPage(Messages.getMessage("dialog.databaselogicalmaintain.page.database"));
		((GridLayout) page.getLayout()).verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;

		databaseTableViewer = new CommonTableViewer(page,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER) {

			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			public int getTableType() {
				return 1;
			}

			// Returns the raw SQLRow value for the column, so each row needs as many values as
			// there are headers.
			protected Object getColumnText(Object element, int columnIndex) {
				SQLRow sqlRow = (SQLRow) element;
				Object value = sqlRow.getValue(columnIndex);
				return value;
			}

			protected int getColumnWidth(int columnIndex) {
				return 250;
			}

			protected int getColumnStyle(int columnIndex) {
				if (1 == columnIndex)
					return SWT.LEFT;
				return super.getColumnStyle(columnIndex);
			}
		};
		// Starts empty; initDialog replaces the rows once the database information is loaded.
		databaseTableViewer.setElements(databaseTVNames, new SQLRow[0]);
		databaseTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Builds the second page, a read-only table showing the summary rows that initDialog derives
	 * from the use ratios.
	 */
	private void addDataFileAnalysePage() {
		Composite page = newPage(Messages.getMessage("dialog.databasephysicalmaintain.page.analyse"));
		((GridLayout) page.getLayout()).verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;

		databaseAnalyseTableViewer = new CommonTableViewer(page,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER) {
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			public int getTableType() {
				return 1;
			}

			protected Object getColumnText(Object element, int columnIndex) {
				SQLRow sqlRow = (SQLRow) element;
				Object value = sqlRow.getValue(columnIndex);
				return value;
			}

			protected int getColumnWidth(int columnIndex) {
				return 250;
			}

			protected int getColumnStyle(int columnIndex) {
				if (2 == columnIndex)
					return SWT.LEFT;
				return super.getColumnStyle(columnIndex);
			}
		};
		databaseAnalyseTableViewer.setElements(databaseAnalyseTVNames,new SQLRow[0]);
		databaseAnalyseTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}
	
	/**
	 * Builds the third page: a wrapped read-only description above the table in which file sizes
	 * can be edited.
	 */
	private void addDataFileMaintainPage() {
		Composite dataFileComposite = newPage(Messages
				.getMessage("dialog.databasephysicalmaintain.page.maintain"));
		((GridLayout) dataFileComposite.getLayout()).verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		
		Label describeLabel = new Label(dataFileComposite, SWT.NONE);
		// The label has no text; its background colour is copied onto the intro text so the text
		// blends with the page.
		describeLabel.setText(""); 
        StyledText introText = new StyledText(dataFileComposite, SWT.READ_ONLY | SWT.WRAP | SWT.NO_FOCUS);
        introText.setEditable(false);
        introText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		introText.setLineSpacing(10);
		introText.setBackground(describeLabel.getBackground());
		introText.setText(Messages.getMessage("dialog.databasephysicalmaintain.maintain.desc"));
		
		dataFileTableViewer = new CommonTableViewer(dataFileComposite,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER) {

			// Only the size column (index 2) accepts edits; every other cell is read-only.
			protected boolean canModify(Object element, int columnIndex) {
				if (2 == columnIndex)
					return true;
				return false;
			}

			public int getTableType() {
				return 1;
			}

			protected Object getColumnText(Object element, int columnIndex) {
				DataFile dataFile = (DataFile) element;
				if (0 == columnIndex)
					return dataFile.getTableSpace().getName();
				if (1 == columnIndex)
					return dataFile.getFilePath();
				if (2 == columnIndex)
					return String.valueOf(dataFile.getFileSize());
				if (3 == columnIndex)
					return percentFormat.format(dataFile.getFileUseRatio());

				return super.getColumnText(element, columnIndex);
			}

			protected int getColumnWidth(int columnIndex) {
				// The path column gets 200 so long paths fit; the other columns keep the default
				// width.
				if(1 == columnIndex)
					return 200;
				return super.getColumnWidth(columnIndex);
			}

			protected int getColumnStyle(int columnIndex) {
					return super.getColumnStyle(columnIndex);
			}

			protected void modify(Object element, int columnIndex, Object newValue) {
				// For the size column the edit goes through three checks before the DataFile
				// changes: confirmation for lightly used files, numeric parsing and a minimum
				// size. Any check that fails returns before super.modify, leaving the size as it
				// was.
				if (2 == columnIndex) {
					DataFile dataFile = (DataFile) element;
					// A file under 70% use was not flagged for maintenance, so the user must
					// confirm before its size changes; declining keeps the old value.
					if (dataFile.getFileUseRatio() < 0.7) {
						if (!SimpleMessageDialog.openConfirm(DatabasePhysicalMaintainDialog.this.getShell(),
								Messages.getMessage("dialog.databasephysicalmaintain.maintain.config"))) {
							return;
						}
					}
					
					// Expects the current session to hold a Database under "DATABASE"; its page
					// size sets the smallest size allowed.
					int pageSize = ((Database)SessionContext.currentSession().get("DATABASE")).getPageSize();
					/** 最小文件大小为4个数据页 */
					int minFilSize = 4 * (pageSize / 1024);
					int fileSize = 0;
					try {
						// String.valueOf turns a null value into "null", which fails parsing and
						// shows the same error as any other non-number.
						fileSize = Integer.parseInt(String.valueOf(newValue));
						if (fileSize < minFilSize) {
							// A size below the minimum reuses the parse-failure path, so both
							// cases show one message and change nothing.
							throw new NumberFormatException();
						}
						
					} catch (NumberFormatException e) {
						SimpleMessageDialog.openError(getTable().getShell(), Messages
								.getMessage("dialog.databasephysicalmaintain.maintain.filesize.invalid"));
						return;
					}
					// Only the current size is set; the old size stays as it was, which is how
					// finishPressed sees the change.
					dataFile.setFileSize(fileSize);
				}
				super.modify(element, columnIndex, newValue);
			}
		};

		dataFileTableViewer.setElements(dataFileTVNames, new DataFile[0]);
		dataFileTableViewer.getTable().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
	}
	
	protected void addPages() {
		// Pages are added in this order, so the database page is first, the analysis page second
		// and the maintenance page third.
		addCommonPage(); /** 数据库信息页面加载 */
		addDataFileAnalysePage(); /** 物理存储维护分析页面加载 */
		addDataFileMaintainPage(); /** 数据文件清理页面加载 */
	}
}

/*
 * Three-page wizard about the database. addPages builds a page listing rows from IDatabaseService,
 * a page for the name, page size and extent size of a Database from IDatabaseDao, and a page of
 * fixed advice text. The tables start with headings and no rows. initDialog fills them after the
 * superclass initialisation, and relies on the viewers that addPages created already existing. If
 * either lookup throws, an exception dialog appears and both tables stay empty.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.model.Database;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.service.IDatabaseService;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DatabaseLogicalMaintainDialog extends BaseWizardDialog {

	private CommonTableViewer databaseTableViewer;	//数据库信息表   
	private CommonTableViewer databaseAnalyseTableViewer;	//数据库分析信息表
	
	/**
	 * Name and value headings shared by both tables.
	 */
	private String[] databaseTVNames = new String[] {
			Messages.getMessage("dialog.databaselogicalmaintain.dbtable.column.name"),
			Messages.getMessage("dialog.databaselogicalmaintain.dbtable.column.value") };

	private IDatabaseDao databaseDao;
	private IDatabaseService databaseService;
	
	//构造函数
	public DatabaseLogicalMaintainDialog(Shell parentShell) {

		super(parentShell);
		databaseDao = DaoFactory.getDao(IDatabaseDao.class);
		databaseService = ServiceLocator.getService(IDatabaseService.class);
	}

	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dialog.databaselogicalmaintain.title"));
		newShell.setImage(ImageFactory.getImage(Images.DB_LOGIC_SAVE_GUIDE));
		WorkbenchManager.setHelp(newShell, "com.norrolix.monitor.DatabaseLogicalMaintainDialog");
	}
	
	protected void initDialog() {

		super.initDialog();

		SQLRow[] databaseInfos = new SQLRow[0];
		Database database;
		try {
			databaseInfos = databaseService.getDatabase(null);
			database = databaseDao.getDatabase(null);
		} catch (Exception e) {

			// The exception's own message serves as the dialog text; returning here leaves both
			// tables with the empty rows set when the pages were built.
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
			return;
		}

		databaseTableViewer.setElements(databaseInfos);

		// The array holds exactly the three rows filled below; rowCount++ hands out indexes 0, 1
		// and 2 in order, so adding a row needs a larger array.
		SQLRow[] sqlRows = new SQLRow[3];
		int rowCount = 0;

		int rowNumber = rowCount++;
		sqlRows[rowNumber] = new SQLRow(2);
		sqlRows[rowNumber].setValue(0, Messages.getMessage("dialog.databaselogicalmaintain.datafiletable.columnname.database"));
		sqlRows[rowNumber].setValue(1, database.getName());

		rowNumber = rowCount++;
		sqlRows[rowNumber] = new SQLRow(2);
		sqlRows[rowNumber].setValue(0, Messages.getMessage("dialog.databaselogicalmaintain.datafiletable.columnname.pagesize"));
		sqlRows[rowNumber].setValue(1, database.getPageSize());

		rowNumber = rowCount++;
		sqlRows[rowNumber] = new SQLRow(2);
		sqlRows[rowNumber].setValue(0, Messages.getMessage("dialog.databaselogicalmaintain.datafiletable.columnname.extensize"));
		sqlRows[rowNumber].setValue(1, database.getExtentSize());

		databaseAnalyseTableViewer.setElements(sqlRows);
	}	
	
	private void addCommonPage() {

		Composite page = newPage(Messages.getMessage("dialog.databaselogicalmaintain.page.database"));
		((GridLayout) page.getLayout()).verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;

		databaseTableViewer = new CommonTableViewer(page, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION) {

			protected boolean canModify(Object element, int column) {
				return false;
			}

			public int getTableType() {
				return 1;
			}

			protected Object getColumnText(Object element, int columnIndex) {
				SQLRow sqlRow = (SQLRow) element;
				// The column index doubles as the index into the row's values, so column 0 shows
				// the label and column 1 the value.
				Object value = sqlRow.getValue(columnIndex);
				return value;
			}

			protected int getColumnWidth(int index) {
				// Every column is 250 pixels wide, whatever its index.
				return 250;
			}
			
			protected int getColumnStyle(int index) {						
				// Only the value column is forced to left alignment; others keep the superclass
				// style.
				if (1 == index) {
					return SWT.LEFT;
				}
				return super.getColumnStyle(index);
			}
		};

		// Only headings at first; initDialog supplies the rows.
		databaseTableViewer.setElements(databaseTVNames, new SQLRow[0]);
		databaseTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}
	
	private void addDataFileAnalysePage() {

		Composite page = newPage(Messages.getMessage("dialog.databaselogicalmaintain.page.analyse"));
		((GridLayout) page.getLayout()).verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;

		databaseAnalyseTableViewer = new CommonTableViewer(page, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION) {

			protected boolean canModify(Object element, int column) {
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

			protected int getColumnWidth(int index) {
				return 250;
			}
			
			protected int getColumnStyle(int index) {						
				if (1 == index) {
					return SWT.LEFT;
				}
				return super.getColumnStyle(index);
			}
		};

		databaseAnalyseTableViewer.setElements(databaseTVNames, new SQLRow[0]);
		databaseAnalyseTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}
	
	private void addDataFileMaintainPage() {

		Composite page = newPage(Messages.getMessage("dialog.databaselogicalmaintain.page.maintain"));
		((GridLayout) page.getLayout()).verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		
		Label describeLabel = new Label(page, SWT.NONE);		
		// The empty label acts as a spacer above the text and supplies the background colour given
		// to the StyledText below.
		describeLabel.setText("");

		StyledText introText = new StyledText(page, SWT.NO_FOCUS | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		introText.setEditable(false);
		introText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Leaves 10 pixels between wrapped lines of the advice text.
		introText.setLineSpacing(10);
		introText.setBackground(describeLabel.getBackground());
		introText.setText(Messages.getMessage("dialog.databaselogicalmaintain.maintain.suggest"));
	}

	protected void addPages() {

		// The call order fixes the page indexes at 0, 1 and 2, which Back and Next step through;
		// with three pages, Next starts enabled.
		addCommonPage();
		addDataFileAnalysePage();
		addDataFileMaintainPage();
	}
}

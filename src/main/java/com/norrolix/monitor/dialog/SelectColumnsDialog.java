/*
 * Lets the user choose which monitor columns are displayed. The caller's ColumnInfo objects appear
 * in a check-box table, and those already displayed start checked. A range field with Select and
 * Reset buttons changes check marks in bulk. On OK at least one column must be checked. Then each
 * ColumnInfo's display flag is set from its check mark, and the checked ones are collected for
 * getSelectColumnInfos.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SelectColumnsDialog extends AbstractDialog {

	/**
	 * Check-box table with two columns. Column 0 holds only the check box: 24 pixels wide, no
	 * text, not sortable. Column 1 shows the column's display name with a column icon.
	 */
	public class CloumnTableViewer extends CommonTableViewer {
		public CloumnTableViewer(Composite parent){
			super(parent, SWT.CHECK | SWT.BORDER | SWT.SINGLE
					| SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		}
		protected boolean canSort(int columnIndex) {
			if(columnIndex==0)
				return false;
			return true;
		}
		protected int getColumnStyle(int columnIndex) {
			return SWT.LEFT;
		}
		protected int getColumnWidth(int columnIndex) {
			switch(columnIndex) {
		        case 0:
			        return 24;
		        default:
			        return 150;
			}
		}
		protected Image getColumnImage(Object element, int columnIndex) {
			if(columnIndex==1)
			    return ImageFactory.getImage(com.norrolix.tool.resource.image.Images.COLUMN);
			return null;
		}
		protected String getColumnText(Object element, int columnIndex) {
			ColumnInfo columnInfo = (ColumnInfo)element;
			switch(columnIndex) {
			case 1:
				return columnInfo.getDisplayName();
			default:
				return "";
			}
		}
		protected boolean isLabelProperty(Object element, int columnIndex) {
			switch(columnIndex) {
			case 0:
				return false;
			default:
			    return true;
			}
		}
	}

	/**
	 * The empty first header belongs to the check-box column. The header texts are looked up once,
	 * when the class is loaded.
	 */
	public static final String[] COLUMN_NAMES = new String[] { "", Messages.getMessage("dialog.selectcolumn.tableviewer.column.colname") };

	protected CommonTableViewer tableViewer;
	protected Text rangeText;
	/**
	 * Replaced by the caller's list in the constructor. OK writes the display flags back into
	 * these same objects.
	 */
	private List<ColumnInfo> columnInfos = new ArrayList<ColumnInfo>();
	/**
	 * Filled by okPressed with the checked columns. It stays empty if the dialog is cancelled or
	 * OK never succeeds.
	 */
	private List<ColumnInfo> selectColumnInfos = new ArrayList<ColumnInfo>();

	public SelectColumnsDialog(Shell parent, List<ColumnInfo> columnInfos) {
		super(parent);
		this.columnInfos = columnInfos;
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dialog.selectcolumn.title"));
		super.configureShell(shell);
		shell.setImage(ImageFactory.getImage(Images.CHOOSE));
		shell.setSize(600, 455);
		WorkbenchManager.setHelp(shell,"com.norrolix.monitor.columnSelectDialog");
	}

	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		tableViewer = new CloumnTableViewer(rootComposite);
		tableViewer.getTable().setLayoutData(gridData);
		
		// Check marks start from each column's current display flag.
		tableViewer.setElements(COLUMN_NAMES, this.columnInfos.toArray(
				new ColumnInfo[columnInfos.size()]));
		for(ColumnInfo columnInfo : columnInfos) {
			if(columnInfo.isDisplay())
				tableViewer.setChecked(columnInfo, true);
		}

		Composite btnComposite = new Composite(rootComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(9, false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.verticalIndent = GUIConstant.VERTICAL_MAGIN;
		btnComposite.setLayoutData(gridData);
		createButtons(btnComposite);

		// rangeText exists only after createButtons above, so this step must stay after it. With 5
		// columns the field starts as "1-5" and the first row is selected.
		if (tableViewer.getElementCount() > 0) {
			rangeText.setText("1-" + tableViewer.getElementCount());
			tableViewer.setSelection(0);
		}
		return rootComposite;
	}

	protected void createButtons(Composite btnComposite) {
		Label rangeLabel = new Label(btnComposite, SWT.NONE);
		rangeLabel.setText(Messages.getMessage("page.label.selectrange"));

		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 40;
		rangeText = new Text(btnComposite, SWT.BORDER);
		rangeText.setLayoutData(gridData);

		Button selectButton = new Button(btnComposite, SWT.NONE);
		selectButton.setText(Messages.getMessage("common.button.select"));
		selectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String range = rangeText.getText();
				int start = -1;
				int end = -1;
				int itemCount = -1;
				try {
					// The text is split at the first '-' and both parts become zero-based indexes:
					// "2-4" gives start 1 and end 3. A missing '-' makes substring throw, and
					// empty or non-numeric parts throw NumberFormatException. Both reach the
					// warning below.
					start = new Integer(range.substring(0,
							range.indexOf('-')).trim()) - 1;
					end = new Integer(range.substring(range.indexOf('-') + 1,
							range.length()).trim()) - 1;
					itemCount = tableViewer.getElementCount();
					// These inputs all get the same warning as bad syntax: a start before the
					// first row, a start after the end, an end beyond the item count, or an empty
					// table.
					if (start < 0 || start > end || end > itemCount || itemCount == 0)  {
						throw new Exception();
					}
					select(start, end);
				} catch (Exception e) {
					SimpleMessageDialog.openWarning(getShell(), Messages
							.getMessage("error.selectrange"));
				}
			}
		});

		Button resetButton = new Button(btnComposite, SWT.NONE);
		resetButton.setText(Messages.getMessage("common.button.reset"));
		resetButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				deselectAll();
			}
		});
	}

	/**
	 * Replaces the current check marks rather than adding to them. With 5 rows, start 1 and end 3
	 * check rows 1 to 3 and uncheck rows 0 and 4.
	 */
	protected void select(int start, int end) {
		int rowCount = tableViewer.getElementCount();
		for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
			boolean checked = rowIndex >= start && rowIndex <= end;
			tableViewer.setChecked(rowIndex, checked);
		}
	}

	/**
	 * Only the check marks change; ColumnInfo flags stay as they are until OK.
	 */
	protected void deselectAll() {
		int rowCount = tableViewer.getElementCount();
		for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
			tableViewer.setChecked(rowIndex,false);
		}
	}

	@Override
	protected void okPressed() {
		// Flags are written only after the empty check below, so a rejected OK (and a Cancel after
		// it) leaves the ColumnInfo objects as they were.
		for (Item tableItem : tableViewer.getItems()) {
			// Each table item's data is the ColumnInfo given to setElements.
			ColumnInfo item = (ColumnInfo) tableItem.getData();
			if (tableViewer.isChecked(tableItem)) {
				selectColumnInfos.add(item);
			}
		}
		// With nothing checked, the error is shown and the dialog stays open.
		if(selectColumnInfos.size() == 0){
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("monitor.dialog.SelectColumnsDialog.okpressed.warning"));
			return;
		}
		// Every row is written, so unchecked columns get their display flag cleared.
		for (Item tableItem : tableViewer.getItems()) {
			((ColumnInfo) tableItem.getData()).setDisplay(tableViewer.isChecked(tableItem));
		}

		super.okPressed();
	}

	/**
	 * Returns the caller's list itself, with display flags updated after a successful OK.
	 */
	public List<ColumnInfo> getColumnInfos() {
		return columnInfos;
	}

	/**
	 * Holds the checked columns in the table's row order at the moment OK was accepted.
	 */
	public List<ColumnInfo> getSelectColumnInfos() {
		return selectColumnInfos;
	}
}

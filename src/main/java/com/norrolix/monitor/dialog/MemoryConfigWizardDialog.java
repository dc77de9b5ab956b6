/*
 * Builds a two-page wizard dialog: one page lists system memory rows, and the other lists buffer
 * pools with their size, hit ratio and a "..." tuning button. addPages creates both tables empty.
 * initDialog then loads the rows, turns on the button editor in column 3 and fills the tooltips
 * map. Selecting a buffer row shows its name in bold and its tooltip text in the box below the
 * table. Pressing a row's button runs a few checks, opens ModifyParaDialog for that pool, and
 * reloads the buffer table when that dialog closes with OK.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.monitor.dao.IPerformanceTuningDao;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.service.IPerformanceTuningService;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 内存配置向导窗口
 * 
 */
public class MemoryConfigWizardDialog extends BaseWizardDialog {

	/**
	 * Buffer pool table: column 0 is the pool name, 1 the size, 2 the hit ratio and 3 the button
	 * cell.
	 */
	private CommonTableViewer bufferTableViewer;

	private IPerformanceTuningDao performanceTuningDao = DaoFactory
			.getDao(IPerformanceTuningDao.class);

	private IPerformanceTuningService performanceTuningService = ServiceLocator
			.getService(IPerformanceTuningService.class);

	/**
	 * Formats column 2 hit ratios as percentages with up to two decimals; for example, 0.8765
	 * becomes "87.65%".
	 */
	private DecimalFormat percentFormat = new DecimalFormat("#.##%");

	/**
	 * Read-only table of the rows returned by getSysInfo.
	 */
	private CommonTableViewer sysInfoTableViewer;

	/**
	 * Header texts for the three system-info columns, applied in addSysPage.
	 */
	private String[] sysInfoTvNames;

	/**
	 * Header texts for the four buffer columns; the fourth heads the button column.
	 */
	private String[] bufferTvNames;

	/**
	 * Maps an upper-case pool name from column 0 to its description text; filled in initDialog and
	 * read by the buffer table's selection listener.
	 */
	private Map<String, String> tooltips;

	public MemoryConfigWizardDialog(Shell parentShell) {
		super(parentShell);

		sysInfoTvNames = new String[] {
				Messages.getMessage("dialog.memorywzard.sys.column.name"),
				Messages.getMessage("dialog.memorywzard.sys.column.totalsize"),
				Messages.getMessage("dialog.memorywzard.sys.column.freesize") };

		bufferTvNames = new String[] {
				Messages.getMessage("dialog.memorywizard.buffer.column.name"),
				Messages.getMessage("dialog.memorywizard.buffer.column.size"),
				Messages.getMessage("dialog.memorywizard.buffer.column.hit"),
				Messages.getMessage("dialog.memorywizard.buffer.column.tune") };

		tooltips = new HashMap<String, String>(4);
	}

	@Override
	protected void addPages() {
		addSysPage();
		addBufferPage();

	}

	@Override
	protected void initDialog() {
		// Both viewers must already exist, since they are created by addSysPage and addBufferPage.
		super.initDialog();

		// 获取信息
		SQLRow[] sysInfos = new SQLRow[0];
		List<SQLRow> bufferpools = new ArrayList<SQLRow>();
		try {
			sysInfos = performanceTuningService.getSysInfo();
			bufferpools = performanceTuningDao.getBufferPool(null, false);
		} catch (Exception e) {
			// On failure the tables keep the empty rows set when the pages were built, and
			// tooltips is never filled, because this return skips the rest.
			ExceptionDialog.showException(this.getShell(), e.getMessage(), e);
			return;
		}
		// Only rows are passed here; the column headers were already fixed by the
		// setElements(names, rows) calls when the pages were built.
		sysInfoTableViewer.setElements(sysInfos);
		bufferTableViewer.setElements(bufferpools.toArray(new SQLRow[bufferpools
				.size()]));

		// 激活调整列的单元格编辑器
		bufferTableViewer.activeCellEditor(3);

		// tooltips
		tooltips.put("NORMAL",
				Messages.getMessage("dialog.memorywizard.buffer.normal.tip"));
		tooltips.put("KEEP",
				Messages.getMessage("dialog.memorywizard.buffer.keep.tip"));
		tooltips.put("RECYCLE",
				Messages.getMessage("dialog.memorywizard.buffer.recycle.tip"));
		tooltips.put("FAST",
				Messages.getMessage("dialog.memorywizard.buffer.fast.tip"));
		tooltips.put("ROLL",
				Messages.getMessage("dialog.memorywizard.buffer.roll.tip"));

	}

	/**
	 * Builds the first page with a single-selection, non-editable table whose column i shows value
	 * i of each SQLRow.
	 */
	private void addSysPage() {
		// 创建页
		Composite sysComposite = newPage(Messages
				.getMessage("dialog.memorywizard.page.sys"));
		// 显示系统信息表格
		sysInfoTableViewer = new CommonTableViewer(sysComposite, SWT.FULL_SELECTION
				| SWT.BORDER | SWT.SINGLE)

		{

			public boolean isRowHeaderVisible() {
				return false;
			}

			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			protected int getColumnWidth(int columnIndex) {
				return 200;
			}

			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

			protected Object getColumnText(Object element, int columnIndex) {
				SQLRow row = (SQLRow) element;
				// Column index is used directly as the SQLRow value index, so rows must hold at
				// least three values.
				return row.getValue(columnIndex);
			}

		};
		sysInfoTableViewer.setElements(sysInfoTvNames, new SQLRow[0]);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		sysInfoTableViewer.getTable().setLayoutData(gd);
	}

	/**
	 * Builds the second page: an intro text, the buffer table with a button editor in column 3,
	 * and a read-only box that describes the selected pool.
	 */
	private void addBufferPage() {

		// 创建页
		Composite bufferComposite = newPage(Messages
				.getMessage("dialog.memorywizard.page.buffer"));
		((GridLayout) bufferComposite.getLayout()).verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;

		// 页面描述
		Label describeLabel = new Label(bufferComposite, SWT.NONE);
		// The label is empty and only lends its background colour to introText, so the intro
		// blends into the page.
		describeLabel.setText("");

		final StyledText introText = new StyledText(bufferComposite, SWT.NO_FOCUS
				| SWT.WRAP | SWT.READ_ONLY);
		introText.setEditable(false);
		introText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		introText.setLineSpacing(10);
		introText.setBackground(describeLabel.getBackground());
		introText.setText(Messages.getMessage("dialog.memorywizard.buffer.desc"));

		// 显示内存性能表格
		bufferTableViewer = new CommonTableViewer(bufferComposite,
				SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI) {
			
			// Only column 1 (size) reports as modifiable; the other columns, including the button
			// column, report false.
			protected boolean canModify(Object element, int columnIndex) {
				if (1 == columnIndex) {
					return true;
				}
				return false;
			}

			public int getTableType() {
				return 1;
			}

			protected Object getColumnText(Object element, int columnIndex) {
				Object value;
				if (3 == columnIndex) {
					// The button column shows no text because the cell editor draws the "..."
					// button there.
					return "";
				} else {
					SQLRow sqlRow = (SQLRow) element;
					value = sqlRow.getValue(columnIndex);
					// The hit ratio must parse as a double, or parseDouble throws; a NaN ratio is
					// left unformatted, while 0.95 becomes "95%".
					if (2 == columnIndex && !Double.isNaN(Double.parseDouble(String.valueOf(value)))) {
						value = percentFormat.format(value);
					}
				}
				return value;
			}

			protected int getColumnWidth(int columnIndex) {
				// The narrow 40-pixel column holds only the button; every other column is 150
				// wide.
				if (3 == columnIndex)
					return 40;
				else
					return 150;
			}

			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}
		};
		bufferTableViewer.setElements(bufferTvNames, new SQLRow[0]);
		bufferTableViewer.getTable().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));

		// 添加cellEditer
		final TableButtonCellEditor buttonCellEditor = new TableButtonCellEditor(
				bufferTableViewer, SWT.PUSH, "...");
		// The listener and editor are bound to column 3 here, but they are only activated in
		// initDialog, once rows exist.
		buttonCellEditor.addSelectionListener(3, new ButtonCellSelectionListener(
				buttonCellEditor));
		bufferTableViewer.setCellEditor(3, buttonCellEditor);

		// 说明信息
		final StyledText digestTxt = new StyledText(bufferComposite,
				SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);

		digestTxt.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND));
		digestTxt.setFont(JFaceResources.getTextFont());
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.verticalIndent = GUIConstant.VERTICAL_SPACING;
		// Fixed height of 45 pixels, enough for the bold name line and a short description.
		gridData.heightHint = 45;
		digestTxt.setLayoutData(gridData);
		bufferTableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					// With SWT.MULTI selection, only the first selected row is described.
					public void selectionChanged(SelectionChangedEvent event) {
						StructuredSelection selection = (StructuredSelection) event
								.getSelection();
						if (selection.isEmpty()) {
							digestTxt.setText("");
						} else {
							SQLRow row = (SQLRow) selection.getFirstElement();
							String key = (String) row.getValue(0);
							// Clearing first makes the key start at offset 0, which the bold
							// StyleRange below depends on.
							digestTxt.setText("");
							digestTxt.append(key);
							StyleRange style = new StyleRange(0, key.length(), null, null,
									SWT.BOLD);
							digestTxt.setStyleRange(style);

							digestTxt.append("\n");
							// A pool name that is not one of the five keys yields a null lookup.
							digestTxt.append(tooltips.get(key));
						}
					}
				});

	}

	/**
	 * 按钮事件监听
	 *
	 */
	class ButtonCellSelectionListener extends SelectionAdapter {

		/**
		 * Used to map the clicked Button widget back to its table cell and row.
		 */
		private TableButtonCellEditor buttonCellEditor;

		public ButtonCellSelectionListener(TableButtonCellEditor buttonCellEditor) {
			this.buttonCellEditor = buttonCellEditor;
		}

		/**
		 * Runs when a row's "..." button is pressed; any exception, including a column 2 value
		 * that does not parse as a number, ends in the outer catch.
		 */
		public void widgetSelected(SelectionEvent e) {

			// The row index comes from the cell that owns the pressed button, not from the table
			// selection.
			int rowIndex = buttonCellEditor.getTableCell((Button) e.widget).getRow();
			final SQLRow row = (SQLRow) bufferTableViewer.getElement(rowIndex);
			try {

				// 当对组为fast类型时，弹出框提示不能对fast类型内存池大小进行调整
				if (row.getValue(0) != null
						&& "FAST"
								.equalsIgnoreCase(String.valueOf(row.getValue(0)))) {
					// FAST pools are refused before any dialog opens.
					SimpleMessageDialog.openInformation(getShell(), Messages
							.getMessage("error.fast.modify"));
					return;
				}
				// 当命中率大于0.9或无法计算时，先请用户确认是否继续调整
				if (null!=row.getValue(2)&&(Double.parseDouble(String.valueOf(row.getValue(2)))>0.9||Double.isNaN(Double.parseDouble(String.valueOf(row.getValue(2))))) &&!SimpleMessageDialog.openConfirm(getShell(), Messages
						.getMessage("dialog.memorywizard.tune.confirm"))) {
					// NaN fails every comparison, so the explicit isNaN check is what makes
					// uncomputable ratios ask for confirmation too.
					return;
				}
				// isStatic is true, so ModifyParaDialog writes with scope 2.
				final ModifyParaDialog dlg = new ModifyParaDialog(getShell(), true);

				// With a null name the dialog keeps its empty default, and its field check then
				// blocks OK.
				if (row.getValue(0) != null) {
					dlg.setParaName(String.valueOf(row.getValue(0)));
				}

				// ModifyParaDialog closes with OK only once the value is set, and the table is then
				// reloaded.
				if (dlg.open() == IDialogConstants.OK_ID) {
					performanceTuningService = ServiceLocator
							.getService(IPerformanceTuningService.class);
					List<SQLRow> bufferpools = null;
					try {
						// Same query as in initDialog, so the table shows the values after the
						// update.
						bufferpools = performanceTuningDao.getBufferPool(null, false);
					} catch (ServiceException ex) {
						ex.printStackTrace();
						// The table keeps its previous rows when the reload fails.
						ExceptionDialog.showException(getShell(), ex.getMessage(), ex);
						return;
					}
					bufferTableViewer.setElements(bufferpools
							.toArray(new SQLRow[bufferpools.size()]));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Shows a generic message, whatever failed inside the handler.
				ExceptionDialog.showException(getShell(), Messages
						.getMessage("dialog.memorywizard.error.openDialog"), ex);
			}
		}
	}

	/**
	 * Sets the window title, the icon and the help context id for this wizard.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dialog.memorywizard.title"));
		newShell.setImage(ImageFactory.getImage(Images.MEM_CONFIG_GUIDE));
		WorkbenchManager.setHelp(newShell, "com.norrolix.monitor.MemoryWizardDialog");
	}

}

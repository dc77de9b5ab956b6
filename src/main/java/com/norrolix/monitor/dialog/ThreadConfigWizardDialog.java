/*
 * Two-page wizard: the first page lists system-information rows, and the second lists thread
 * parameters with a '...' button on each row for editing that parameter. addPages builds both
 * table viewers with headers but no rows. initDialog then loads rows from
 * IPerformanceTuningService and fills the tooltip map, so it depends on addPages having run first.
 * Selecting a thread row shows its name in bold, followed by any help text, in the box under the
 * table. Pressing a row's button opens ModifyParaDialog for that parameter and, on OK, reloads all
 * thread rows from the service.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.monitor.service.IPerformanceTuningService;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.widgets.Shell;

/**
 * 系统参数设置向导
 */
public class ThreadConfigWizardDialog extends BaseWizardDialog {
    /**
     * Thread-parameter table on the second page; created in addThreadPage and refilled by
     * ButtonCellSelectionListener after each accepted edit.
     */
    private CommonTableViewer threadTableViewer;
    /**
     * Looked up once when the dialog is constructed; it supplies both the system-information rows
     * and the thread-parameter rows.
     */
    private IPerformanceTuningService performanceTuningService = ServiceLocator
            .getService(IPerformanceTuningService.class);

    private CommonTableViewer sysInfoTableViewer;

    /**
     * Help text keyed by the parameter name found in column 0 of a thread row. Only initDialog
     * fills it and only the selection listener reads it, so any name without an entry gets no help
     * text.
     */
    private Map<String, String> tooltips = new HashMap<String, String>(3);

    /**
     * Three headers; column i shows value i of each system-information row, so the rows must carry
     * their values in this order.
     */
    private String[] sysInfoTVNames =
            {Messages.getMessage("dialog.memorywzard.sys.column.name"),
                    Messages.getMessage("dialog.memorywzard.sys.column.totalsize"),
                    Messages.getMessage("dialog.memorywzard.sys.column.freesize")};

    /**
     * Four headers; the fourth is the button column, whose cell text is blanked and which carries
     * the '...' editor.
     */
    private String[] threadTVNames =
            {Messages.getMessage("dialog.threadwizard.thread.column.name"),
                    Messages.getMessage("dialog.threadwizard.thread.column.value"),
                    Messages.getMessage("dialog.threadwizard.thread.column.recommand"),
                    Messages.getMessage("dialog.threadwizard.thread.column.tune")};

    public ThreadConfigWizardDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * Both viewers are created here, so this must run before initDialog fills them or initDialog
     * would find them null.
     */
    protected void addPages() {
        addSysPage();
        addThreadPage();
    }

    protected void initDialog() {
        super.initDialog();

        // These defaults never reach setElements, because any exception below returns first.
        SQLRow[] sysInfos = new SQLRow[0];
        List<SQLRow> threads = new ArrayList<SQLRow>();
        try {
            sysInfos = performanceTuningService.getSysInfo();
            threads = performanceTuningService.getThreadPara();
        } catch (Exception e) {
            // A failure in either call shows the error and returns, leaving both tables empty and
            // the tooltip map unfilled.
            ExceptionDialog.showException(getShell(), e.getMessage(), e);
            return;
        }
        sysInfoTableViewer.setElements(sysInfos);
        threadTableViewer.setElements(threads.toArray(new SQLRow[threads.size()]));
        // Activates the cell editor on column 3, the '...' editor registered in addThreadPage.
        threadTableViewer.activeCellEditor(3);

        // Keys must equal the column 0 text of a row exactly; only these two parameters have help
        // text.
        tooltips.put("WORKER_THREADS", Messages.getMessage("dialog.threadwizard.thread.workthread.tip"));
        tooltips.put("WORK_THRD_STACK_SIZE", Messages.getMessage("dialog.threadwizard.thread.stacksize.tip"));
    }

    /**
     * @Title: addSysPage
     * @Description: 显示当前系统信息
     * @return void 返回类型
     */
    private void addSysPage() {
        Composite sysComposite = newPage(Messages.getMessage("dialog.memorywizard.page.sys"));
        // 系统属性列表
        sysInfoTableViewer = new CommonTableViewer(sysComposite,
                SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION) {
            // 不显示行号
            public boolean isRowHeaderVisible() {
                return false;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                return 200;
            }

            // Read-only table; each column shows the row value with the same index.
            protected boolean canModify(Object element, int columnIndex) {
                return false;
            }

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                SQLRow row = (SQLRow) element;
                return row.getValue(columnIndex);
            }
        };
        // Headers are set with no rows; initDialog supplies the rows later.
        sysInfoTableViewer.setElements(sysInfoTVNames, new SQLRow[] {});
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        sysInfoTableViewer.getTable().setLayoutData(gd);
    }

    /**
     * @Title: addThreadPage
     * @Description: 添加系统参数设置页
     * @return void 返回类型
     */
    private void addThreadPage() {
        Composite threadComposite = newPage(Messages.getMessage("dialog.threadwizard.page.thread"));
        ((GridLayout) threadComposite.getLayout()).verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
        threadTableViewer = new CommonTableViewer(threadComposite,
                SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION) {
            protected boolean canModify(Object element, int columnIndex) {
                return false;
            }

            public int getTableType() {
                return 1;
            }

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                // The button column has no data text; only the '...' button from the cell editor
                // appears there.
                if (3 == columnIndex) {
                    return "";
                }

                SQLRow sqlRow = (SQLRow) element;
                Object value = sqlRow.getValue(columnIndex);
                return value;
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                // Widths for columns 1 to 3; column 0 keeps the base width.
                if (1 == columnIndex) {
                    return 150;
                } else if (2 == columnIndex) {
                    return 200;
                } else if (3 == columnIndex) {
                    return 40;
                }
                return super.getColumnWidth(columnIndex);
            }

            @Override
            protected int getColumnStyle(int columnIndex) {

                return super.getColumnStyle(columnIndex);
            }
        };
        threadTableViewer.setElements(threadTVNames, new SQLRow[] {});
        threadTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // One editor serves every row; the listener works out which row's button fired.
        TableButtonCellEditor buttonCellEditor = new TableButtonCellEditor(threadTableViewer, SWT.PUSH, "...");
        buttonCellEditor.addSelectionListener(3, new ButtonCellSelectionListener(buttonCellEditor));
        threadTableViewer.setCellEditor(3, buttonCellEditor);
        final StyledText digestTxt = new StyledText(threadComposite,
                SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        digestTxt.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        digestTxt.setFont(JFaceResources.getTextFont());
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.verticalIndent = GUIConstant.VERTICAL_SPACING;
        gridData.heightHint = 45;
        digestTxt.setLayoutData(gridData);
        threadTableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
            public void selectionChanged(SelectionChangedEvent event) {
                StructuredSelection selection = (StructuredSelection)event.getSelection(); 
                // Cleared when nothing is selected, so help text from an earlier row does not
                // linger.
                if(selection.isEmpty()) {
                    digestTxt.setText("");
                } else {
                    // Only the first selected row is described, although the table allows
                    // multi-select.
                    SQLRow row = (SQLRow)selection.getFirstElement();
                    String key = (String)row.getValue(0);
                    // The text is cleared first so the name starts at offset 0 and the bold range
                    // 0..key.length() covers it. For WORKER_THREADS that range is 0..14, and the
                    // newline and tip that follow stay unstyled.
                    digestTxt.setText("");
                    digestTxt.append(key);
                    StyleRange style = new StyleRange(0, key.length(), null, null,
                            SWT.BOLD | SWT.NORMAL);
                    digestTxt.setStyleRange(style);
                    digestTxt.append("\n");
                    digestTxt.append(tooltips.getOrDefault(key, ""));
                }
            }
        });
    }

    /**
     * Handles clicks on the '...' buttons in column 3 by opening ModifyParaDialog for that row's
     * parameter and, on OK, reloading every thread row from the service.
     */
    class ButtonCellSelectionListener extends SelectionAdapter {
        private TableButtonCellEditor buttonCellEditor;

        public ButtonCellSelectionListener(TableButtonCellEditor buttonCellEditor) {
            super();
            this.buttonCellEditor = buttonCellEditor;
        }

        public void widgetSelected(SelectionEvent e) {
            // Maps the clicked button back to its table cell to find the row it belongs to.
            int rowIndex = buttonCellEditor.getTableCell((Button) e.widget).getRow();
            SQLRow row = (SQLRow) threadTableViewer.getElement(rowIndex);
            try {
                ModifyParaDialog dlg = new ModifyParaDialog(getShell(), true);
                // The parameter name is prefilled only when column 0 is non-null.
                if (null != row.getValue(0)) {
                    dlg.setParaName(String.valueOf(row.getValue(0)));
                }
                if (dlg.open() == Dialog.OK) {
                    List<SQLRow> threadParas = null;
                    // If the reload fails, the error is shown and the table keeps its old rows.
                    try {
                        threadParas = performanceTuningService.getThreadPara();
                    } catch (Exception ex) {
                        ExceptionDialog.showException(getShell(), ex.getMessage(), ex);
                        return;
                    }
                    threadTableViewer.setElements(threadParas.toArray(new SQLRow[threadParas.size()]));
                }
            } catch (Exception ex) {
                ExceptionDialog.showException(getShell(), ex.getMessage(), ex);
            }
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // Title, icon and help context for the wizard window.
        newShell.setText(Messages.getMessage("dialog.threadwizard.title"));
        newShell.setImage(ImageFactory.getImage(Images.THREAD_CONFIG_GUIDE));
        WorkbenchManager.setHelp(newShell, "com.norrolix.monitor.ThreadWizardDialog");
    }
}

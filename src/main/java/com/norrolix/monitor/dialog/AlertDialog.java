/*
 * Shows performance alerts, where a metric went past its limits, in a modal, resizable dialog: a
 * read-only seven-column table of Alert rows above a multi-line detail box. createDialogArea
 * builds the table and a selection listener that rebuilds the detail text from the first selected
 * alert. clearAlert, addAlert and setAlerts only work after createDialogArea has built the table.
 * The only button closes the dialog with a CANCEL return code.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.monitor.model.Alert;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 性能监控时性能指标超限告警对话框
 *
 */
public class AlertDialog extends AbstractDialog {

    /**
     * Null until createDialogArea runs, so clearAlert, addAlert and setAlerts throw if called
     * before the dialog area exists; setAlertTable can replace it.
     */
    private CommonTableViewer alertTable;

    /**
     * Only the table's selection listener writes to this box: it is cleared on an empty selection
     * and rebuilt otherwise.
     */
    private Text detailText;

    public AlertDialog(Shell parent) {
        super(parent);
        // The style is set in the constructor so it is in place before the shell is created.
        setShellStyle(SWT.BORDER | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.RESIZE);
    }

    protected boolean isModalDialog() {
        return true;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("dialog.alert.title"));
        newShell.setImage(ImageFactory.getImage(Images.ALERT));
        // A fixed 700x500 size replaces whatever size the layout would compute.
        newShell.setSize(700, 500);
    }

    public void clearAlert() {
        // Passing an empty array removes all rows but keeps the columns set up in
        // createDialogArea.
        alertTable.setElements(new Alert[0]);
    }

    public void addAlert(Alert alert) {
        // The new row is numbered by its position, so appending gives it the next number.
        alertTable.add(alert);
    }

    public void setAlerts(Alert[] alerts) {
        alertTable.setElements(alerts);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite topComp = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout(1, false);
        topComp.setLayout(layout);

        // All cells are read-only and left-aligned; text and width are chosen per column index 0
        // to 6.
        alertTable = new CommonTableViewer(topComp, SWT.FULL_SELECTION | SWT.BORDER) {

            protected boolean canModify(Object element, int columnIndex) {
                return false;
            }

            public int getTableType() {
                return 1;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                Alert alert = (Alert) element;
                switch (columnIndex) {
                case 0:
                    // Column 0 shows the row's position plus one, so the third row reads 3, rather
                    // than any field of the alert.
                    TableItem item = (TableItem) getItem(element);
                    return ((Table) getTable()).indexOf(item) + 1;
                case 1:
                    return alert.getServerIp();
                case 2:
                    return DateUtil.getDate(alert.getTime(), "yyyy-MM-dd HH:mm:ss");
                case 3:
                    return alert.getIndex().getDisplayName();
                case 4:
                    return alert.getValue();
                case 5:
                    // The limit columns show the index's limit when it defines one, otherwise a
                    // localized "no limit" text.
                    if (alert.getIndex().hasLowerLimit()) {
                        return alert.getIndex().getLowerLimit();
                    }
                    return Messages.getMessage("dialog.alert.alerttable.nolimit");
                case 6:
                    if (alert.getIndex().hasUpperLimit()) {
                        return alert.getIndex().getUpperLimit();
                    }
                    return Messages.getMessage("dialog.alert.alerttable.nolimit");
                }
                return super.getColumnText(element, columnIndex);
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                // Column 0 gets 50, columns 2 and 3 get 150, and columns 4 to 6 get 80; column 1
                // (server IP) falls through to the base width.
                switch (columnIndex) {
                case 0:
                    return 50;
                case 2:
                case 3:
                    return 150;
                case 4:
                case 5:
                case 6:
                    return 80;
                }

                return super.getColumnWidth(columnIndex);
            }
        };
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.heightHint = 400;
        alertTable.getTable().setLayoutData(gridData);

        // Seven headers come from the keys columnname0 to columnname6; this count must match the
        // cases 0 to 6 in getColumnText.
        String[] columnnames = new String[7];
        for (int i = 0; i < 7; i++) {
            columnnames[i] = Messages.getMessage("dialog.alert.alerttable.columnname" + i);
        }
        alertTable.setElements(columnnames, new Alert[0]);

        new Label(topComp, SWT.NONE).setText(Messages.getMessage("dialog.alert.label.detail"));
        detailText = new Text(topComp, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 80;
        detailText.setLayoutData(gridData);

        alertTable.addSelectionChangedListener(new ISelectionChangedListener() {

            // Only the first selected alert is used, even when several rows are selected.
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                if (selection.isEmpty()) {
                    detailText.setText("");
                    return;
                }
                Alert alert = (Alert) selection.getFirstElement();

                StringBuilder sb = new StringBuilder();
                // The text is the base message with server IP, index name and value, then a
                // lower-limit sentence and an upper-limit sentence, each only if that limit
                // exists, then the solution heading, a line break and the index's solution text.
                sb.append(Messages.getMessage("performanceConfig.alter.message", new Object[] { alert.getServerIp(),
                        alert.getIndex().getDisplayName(), Double.valueOf(alert.getValue()) }));
                if (alert.getIndex().hasLowerLimit()) {
                    sb.append(Messages.getMessage("performanceConfig.alter.message.lowerlimit",
                            new Object[] { Double.valueOf(alert.getIndex().getLowerLimit()) }));
                }
                if (alert.getIndex().hasUpperLimit()) {
                    sb.append(Messages.getMessage("performanceConfig.alter.message.upperlimit",
                            new Object[] { Double.valueOf(alert.getIndex().getUpperLimit()) }));
                }
                sb.append(Messages.getMessage("performanceConfig.alter.mail.solution")).append(StringUtil.LINE_SEPARATOR);
                sb.append(alert.getIndex().getSolution());

                detailText.setText(sb.toString());
            }
        });
        WorkbenchManager.setHelp(topComp, "com.norrolix.monitor.AlertDialog");
        return topComp;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        super.createButtonBar(parent);
        // Returns the parent instead of the composite that super.createButtonBar builds.
        return parent;
    }

    public CommonTableViewer getAlertTable() {
        return alertTable;
    }

    public void setAlertTable(CommonTableViewer alertTable) {
        this.alertTable = alertTable;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // Id 12 is this dialog's own close button; passing false means it is not the default
        // button.
        createButton(parent, 12, Messages.getMessage("button.label.close"), false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Button 12 closes with CANCEL; any other id goes to the base handling.
        if (12 == buttonId) {
            setReturnCode(CANCEL);
            close();
        } else {
            super.buttonPressed(buttonId);
        }
    }

}

/*
 * Dialog that sets one parameter value: the name comes in through setParaName and is shown
 * read-only, and the user types an integer value. Pressing OK checks that both fields are
 * non-empty, parses the value and writes it through IPerformanceTuningDao.setParaValue. The scope
 * passed is 2 when isStatic is set and 1 otherwise, and the name NORMAL is written as BUFFER. Any
 * failure shows an error and keeps the dialog open, so OK_ID is returned only after a successful
 * write.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.monitor.dao.IPerformanceTuningDao;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 修改参数弹出框
 * 
 */
public class ModifyParaDialog extends AbstractDialog {

    /**
     * Copied into nameText when the dialog area is created, so setParaName must be called before
     * open.
     */
    private String paraName;

    private Text nameText;

    private Text valueText;

    /**
     * Chooses the scope label text and the scope number passed to setParaValue.
     */
    private boolean isStatic;

    /**
     * paraName starts empty, so a caller that never sets it is stopped by checkFileds.
     */
    public ModifyParaDialog(Shell parent,  boolean isStatic) {
        super(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
        paraName = "";
        this.isStatic = isStatic;
    }

    protected void configureShell(Shell newShell) {
        // The title is set before super.configureShell runs.
        newShell.setText(Messages.getMessage("dialog.modifypara.title"));
        super.configureShell(newShell);
        WorkbenchManager.setHelp(newShell, "com.norrolix.monitor.ModifyParaDialog");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite topComp = (Composite) super.createDialogArea(parent);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.horizontalSpan = 2;
        topComp.setLayoutData(gridData);

        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 20;
        layout.marginWidth = 80;
        layout.horizontalSpacing = 30; // 横向间距
        layout.verticalSpacing = 20; // 竖向间距
        topComp.setLayout(layout);
        // This layout data spans both columns, so the scope label sits on its own row above the
        // name and value rows.
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        Label scopeLabel = new Label(topComp, SWT.NONE);
        if(isStatic) {
            scopeLabel.setText(Messages.getMessage("dialog.modifypara.para.statics"));
        }else {
            scopeLabel.setText(Messages.getMessage("dialog.modifypara.para.notstatics"));
        }
        scopeLabel.setLayoutData(gridData);
        
        Label nameLabel = new Label(topComp, SWT.NONE);
        nameLabel.setText(Messages.getMessage("dialog.modifypara.para.name"));
        nameText = new Text(topComp, SWT.BORDER);
        nameText.setText(paraName);
        // Read-only, so the name can come only from setParaName.
        nameText.setEditable(false);
        gridData = new GridData();
        gridData.widthHint = 180;
        nameText.setLayoutData(gridData);

        Label valueLabel = new Label(topComp, SWT.NONE);
        valueLabel.setText(Messages.getMessage("dialog.modifypara.para.value"));
        valueText = new Text(topComp, SWT.BORDER);
        valueText.setText("");
        gridData = new GridData();
        gridData.widthHint = 180;
        valueText.setLayoutData(gridData);
        // The value field takes focus, because it is the only field the user can edit.
        valueText.forceFocus();
        return topComp;

    }

    /**
     * Validates, parses and writes, and calls super.okPressed only when all three succeed.
     */
    protected void okPressed() {
        if (!checkFileds()) {
            return;
        }
        IPerformanceTuningDao performanceTuningDao = DaoFactory
                .getDao(IPerformanceTuningDao.class);
        try {
            // Non-integer input such as "12.5" or "abc" throws NumberFormatException, which the
            // catch below reports.
            Integer v = Integer.parseInt(valueText.getText());
            int scope = 1;
            if (isStatic) {
                scope = 2;
            }
            // NORMAL缓冲池对应的参数名为BUFFER
            if("NORMAL".equalsIgnoreCase(nameText.getText())){
                performanceTuningDao.setParaValue(scope,"BUFFER",v);
            }else{
                performanceTuningDao.setParaValue(scope,nameText.getText() , v);
            }
        } catch (Exception e) {
            ExceptionDialog.showException(getShell(), Messages
                    .getMessage("dialog.modifypara.error.modify"), e);
            return;
        }
        // Reached only after a successful update; empty fields or a failed update keep the dialog
        // open.
        super.okPressed();
    }

    /**
     * Checks only that the fields are non-empty, as StringUtil.isEmpty judges; whether the value
     * is numeric is checked later by the parse in okPressed.
     */
    private boolean checkFileds() {

        if (StringUtil.isEmpty(nameText.getText())) {
            SimpleMessageDialog.openError(getShell(), Messages
                    .getMessage("dialog.modifypara.error.name.isEmpty"));
            return false;
        }
        if (StringUtil.isEmpty(valueText.getText())) {
            SimpleMessageDialog.openError(getShell(), Messages
                    .getMessage("dialog.modifypara.error.value.isEmpty"));
            return false;
        }

        return true;
    }

    public String getParaName() {
        return paraName;
    }

    /**
     * Takes effect only when called before the dialog area is created.
     */
    public void setParaName(String paraName) {
        this.paraName = paraName;
    }

}

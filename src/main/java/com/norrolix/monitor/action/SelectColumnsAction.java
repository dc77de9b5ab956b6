/*
 * Lets the user choose which table columns a monitor form shows: only columns whose
 * isVersionSupport is true are offered in the dialog, and on OK the dialog's result is handed back
 * to the form.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.dialog.SelectColumnsDialog;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;

/**
 * 选择表格显示列的Action
 * 
 * 
 */
public class SelectColumnsAction extends BaseMonitorAction {

    public SelectColumnsAction(BaseMonitorForm form) {
        super(form, Messages.getMessage("action.selectcolumn.title")); //$NON-NLS-1$
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.CHOOSE));
    }

    public void doRun() {
        List<ColumnInfo> columns = ((BaseMonitorForm) view).getColumnInfos();
        List<ColumnInfo> validColumns = new ArrayList<ColumnInfo>();
        for (ColumnInfo column : columns) {
            if (column.isVersionSupport()) {
                validColumns.add(column);
            }
        }
        SelectColumnsDialog dialog = new SelectColumnsDialog(getShell(),
                validColumns);
        // Cancelling leaves the form's columns untouched; unsupported columns are never offered in
        // the dialog.
        if (dialog.open() == Window.OK) {
            ((BaseMonitorForm) view).setColumnInfos(dialog.getColumnInfos());
        }
    }
}

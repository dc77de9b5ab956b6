/*
 * Shows a given string in a read-only, multi-line text box inside a 450x300 centred window that
 * has only an OK button and no help. The string is kept from the constructor and copied into the
 * widget when the dialog area is built.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 值全部显示
 */
public class ValueViewDialog extends AbstractDialog {
    private String text;
    
    public ValueViewDialog(Shell parent, String text) {
        super(parent);
        this.text = text;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("dialog.valueview.title"));
        // The size is set before centring so the centre is worked out from the final size.
        newShell.setSize(450, 300);
        SWTUtility.centerShell(newShell);
    }

    protected Control createDialogArea(Composite parent) {
        final Composite comp = (Composite) super.createDialogArea(parent);
        GridLayout gl = new GridLayout(1, true);
        comp.setLayout(gl);
        
        // Without SWT.WRAP, long lines scroll sideways instead of wrapping.
        Text contentText = new Text(comp, SWT.MULTI | SWT.H_SCROLL | SWT.BORDER | SWT.READ_ONLY);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        contentText.setLayoutData(gd);
        
        contentText.setText(text);
        
        return comp;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("button.label.OK"), true);
    }

    public boolean isHelpAvailable() {
        return false;
    }
}

package com.norrolix.common.gui.table;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A cell editor with a text field and a "..." button; the button opens the dialog of
 * openDialogBox, whose result becomes the value. The text can also be typed (Enter applies it,
 * Escape cancels).
 */
public abstract class TableTextButtonCellEditor extends DialogCellEditor {

	private Text text;

	public TableTextButtonCellEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected Control createContents(Composite cell) {
		text = new Text(cell, SWT.NONE);
		text.setFont(cell.getFont());
		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					markDirty();
					fireApplyEditorValue();
					deactivate();
				} else if (e.character == SWT.ESC) {
					fireCancelEditor();
				}
			}
		});
		text.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// The focus may move to the button of this editor: only leaving the editor applies.
				text.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (isActivated() && !text.isDisposed() && !hasFocus()) {
							TableTextButtonCellEditor.this.focusLost();
						}
					}
				});
			}
		});
		return text;
	}

	@Override
	protected void updateContents(Object value) {
		if (text != null) {
			text.setText(value == null ? "" : value.toString());
		}
	}

	/** The text of the field, typed or set from the dialog. */
	@Override
	protected Object doGetValue() {
		return text.getText();
	}

	@Override
	protected void doSetFocus() {
		text.setFocus();
		text.selectAll();
	}

	private boolean hasFocus() {
		Control focus = text.getDisplay().getFocusControl();
		while (focus != null && focus != getControl()) {
			focus = focus.getParent();
		}
		return focus != null;
	}
}

package com.norrolix.common.gui.table;

import java.util.Arrays;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * A combo cell editor whose value is the text of an item: it selects the item equal to the cell
 * text and gives back the text of the selected item.
 */
public class TableComboBoxCellEditor extends ComboBoxCellEditor {

	public TableComboBoxCellEditor(Composite parent, String[] items, int style) {
		super(parent, items, style);
	}

	@Override
	public CCombo getControl() {
		return (CCombo) super.getControl();
	}

	@Override
	protected void doSetValue(Object value) {
		super.doSetValue(Integer.valueOf(Arrays.asList(getItems()).indexOf(String.valueOf(value))));
	}

	@Override
	protected Object doGetValue() {
		int index = getControl().getSelectionIndex();
		return index < 0 ? getControl().getText() : getItems()[index];
	}
}

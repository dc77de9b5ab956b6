/*
 * Combo editor for the choices 1 and 2 whose value is the selected string read from the viewer's
 * strsTwo_bak12, so selection index 1 gives "2".
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.table.TableComboBoxCellEditor;

import org.eclipse.swt.widgets.Composite;

class IniTwoBak12CellEditor extends TableComboBoxCellEditor {
	final IniParaTableViewer viewer;
	IniTwoBak12CellEditor(IniParaTableViewer viewer, Composite parent, String[] items,
			int style) {
		super(parent, items, style);
		this.viewer = viewer;
	}

	@Override
	protected Object doGetValue() {
		return viewer.strsTwo_bak12[viewer.tCombxCllTwo_bak12.getControl().getSelectionIndex()];
	}
}

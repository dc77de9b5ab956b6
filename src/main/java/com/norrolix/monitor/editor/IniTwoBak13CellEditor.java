/*
 * Combo editor for the choices 1 and 3 whose value is the selected string read from the viewer's
 * strsTwo_bak13, so selection index 1 gives "3".
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.table.TableComboBoxCellEditor;

import org.eclipse.swt.widgets.Composite;

class IniTwoBak13CellEditor extends TableComboBoxCellEditor {
	final IniParaTableViewer viewer;
	IniTwoBak13CellEditor(IniParaTableViewer viewer, Composite parent, String[] items,
			int style) {
		super(parent, items, style);
		this.viewer = viewer;
	}

	@Override
	protected Object doGetValue() {
		return viewer.strsTwo_bak13[viewer.tCombxCllTwo_bak13.getControl().getSelectionIndex()];
	}
}

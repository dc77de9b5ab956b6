/*
 * Supplies the dialog behind a file cell's button: a file chooser opens in the parent folder of
 * the first selected row's non-empty value, and the picked file name is returned, or null on
 * cancel or an empty value.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.model.IniItem;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

class IniFileCellEditor extends TableTextButtonCellEditor {
	final IniParaTableViewer viewer;
	IniFileCellEditor(IniParaTableViewer viewer, Composite parent) {
		super(parent);
		this.viewer = viewer;
	}

	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		Object[] elements = viewer.getSelectionElements();
		IniItem item = (IniItem) elements[0];
		if (StringUtil.isNotEmpty(item.value)) {
			FileDialog fileDialog = new FileDialog(viewer.getTable().getShell());
			// For a value such as /a/b.ini the filter path is /a; a bare name such as b.ini has no
			// parent, so getParent gives null.
			fileDialog.setFilterPath(new File(item.value).getParent());
			String newFileName = fileDialog.open();

			if (newFileName != null) {
				return newFileName;
			}
		}

		return null;
	}
}

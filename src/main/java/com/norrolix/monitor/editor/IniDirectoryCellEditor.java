/*
 * Supplies the dialog behind a path cell's button: when exactly one row is selected and its value
 * is non-empty, a directory chooser opens at that path, and the picked directory becomes the
 * cell's new value.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.model.IniItem;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;

class IniDirectoryCellEditor extends TableTextButtonCellEditor {
	final IniParaTableViewer viewer;
	IniDirectoryCellEditor(IniParaTableViewer viewer, Composite parent) {
		super(parent);
		this.viewer = viewer;
	}

	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		Object[] elements = viewer.getSelectionElements();
		if (elements.length == 1) {
			IniItem item = (IniItem) elements[0];
			if (StringUtil.isNotEmpty(item.value)) {
				DirectoryDialog directoryDialog = new DirectoryDialog(viewer.getTable()
						.getShell());
				directoryDialog.setMessage(Messages
						.getMessage("dialog.dwconfig.dirdialog.title"));
				directoryDialog.setFilterPath(item.value);
				// open returns null when the user cancels, so the method then returns null, just
				// as it does for an empty value or a selection of zero or several rows.
				String newPath = directoryDialog.open();
				if (newPath != null) {
					return newPath;
				}
			}

		}

		return null;
	}
}

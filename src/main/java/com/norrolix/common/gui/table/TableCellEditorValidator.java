package com.norrolix.common.gui.table;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Validator of the text editors of a CommonTableViewer: a cell that holds a whole number only
 * takes a whole number.
 */
public class TableCellEditorValidator implements ICellEditorValidator {

	private final CommonTableViewer viewer;

	public TableCellEditorValidator(CommonTableViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Null when the value is acceptable for the cell being edited, else the error message ({0} =
	 * the value).
	 */
	public String isValid(Object value) {
		if (isInteger(viewer.getEditingText()) && !isInteger(String.valueOf(value))) {
			return Messages.getMessage("table.celleditor.error.integer");
		}
		return null;
	}

	private static boolean isInteger(String text) {
		return text.trim().matches("[-+]?\\d+");
	}
}

package com.norrolix.common.gui.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A button (e.g. "...") in every row of a column of a table CommonTableViewer. Register it with
 * CommonTableViewer.setCellEditor(column, editor); activeCellEditor(column) shows the buttons.
 */
public class TableButtonCellEditor {

	private final CommonTableViewer viewer;

	private final int buttonStyle;

	private final String buttonText;

	private final Map<Integer, List<SelectionListener>> listeners = new HashMap<Integer, List<SelectionListener>>();

	private final Map<Button, TableCell> cells = new HashMap<Button, TableCell>();

	public TableButtonCellEditor(CommonTableViewer viewer, int buttonStyle, String buttonText) {
		this.viewer = viewer;
		this.buttonStyle = buttonStyle;
		this.buttonText = buttonText;
	}

	/** The listener gets the selections of the buttons of the column (e.widget is the button). */
	public void addSelectionListener(int column, SelectionListener listener) {
		List<SelectionListener> columnListeners = listeners.get(column);
		if (columnListeners == null) {
			columnListeners = new ArrayList<SelectionListener>();
			listeners.put(column, columnListeners);
		}
		columnListeners.add(listener);
	}

	/** The cell of a button of this editor. */
	public TableCell getTableCell(Button button) {
		return cells.get(button);
	}

	/**
	 * Replaces the buttons of the column by one button for each current row.
	 */
	void activate(int column) {
		for (Iterator<Map.Entry<Button, TableCell>> it = cells.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Button, TableCell> entry = it.next();
			if (entry.getValue().column == column) {
				entry.getValue().editor.dispose();
				entry.getKey().dispose();
				it.remove();
			}
		}
		Table table = viewer.getTable();
		TableItem[] items = table.getItems();
		List<SelectionListener> columnListeners = listeners.get(column);
		for (int row = 0; row < items.length; row++) {
			Button button = new Button(table, buttonStyle);
			button.setText(buttonText);
			if (columnListeners != null) {
				for (SelectionListener listener : columnListeners) {
					button.addSelectionListener(listener);
				}
			}
			TableEditor editor = new TableEditor(table);
			editor.grabHorizontal = true;
			editor.grabVertical = true;
			editor.setEditor(button, items[row], column);
			cells.put(button, new TableCell(row, column, editor));
		}
	}

	/**
	 * Row and column of a button.
	 */
	public static class TableCell {
		private final int row;

		private final int column;

		private final TableEditor editor;

		TableCell(int row, int column, TableEditor editor) {
			this.row = row;
			this.column = column;
			this.editor = editor;
		}

		/** Index of the button's row (see CommonTableViewer.getElement(int)). */
		public int getRow() {
			return row;
		}
	}
}

package com.norrolix.common.gui.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.tree.ITreeNode;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckable;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * A configurable table or tree, built from template methods. It wraps a JFace viewer (proxy) over
 * an SWT Table (table type 1, the default) or Tree (type 3 = check box tree, type 4 = tree of
 * ITreeNode elements; SWT.CHECK in the style gives check boxes there too). Columns come from
 * setElements(names, elements); the cells from getColumnText/getColumnImage/getColumnForeground;
 * editing from canModify/getCellEditor/modify. Clicking a column header sorts the rows by
 * compare() (ascending, then descending). Indexes of rows (indexOf, getElement, isChecked(int),
 * setSelection(int), getSelectionIndices) count the elements in their shown order; for trees,
 * getElements() lists every node, parents before their children.
 */
public class CommonTableViewer {

	private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

	/** The wrapped viewer: a TableViewer, a CheckboxTableViewer (SWT.CHECK) or a CheckboxTreeViewer. */
	protected StructuredViewer proxy;

	private final Composite control;

	private final boolean tree;

	/** The rows (tree: the root nodes), in the shown order. */
	private final List<Object> elements = new ArrayList<Object>();

	/** Component type of the last array given to setElements, for an empty getElements(). */
	private Class<?> elementType = Object.class;

	private int columnCount;

	private boolean sortable = true;

	private int sortColumn = -1;

	private int sortDirection = SWT.UP;

	/** Row numbers of the row header column, rebuilt after each change of the rows. */
	private Map<Object, Integer> rowNumbers;

	private final Map<Integer, CellEditor> textEditors = new HashMap<Integer, CellEditor>();

	private final Map<Integer, CellEditor> columnEditors = new HashMap<Integer, CellEditor>();

	private final Map<Integer, TableButtonCellEditor> buttonEditors = new HashMap<Integer, TableButtonCellEditor>();

	private final Set<Integer> activeButtonColumns = new LinkedHashSet<Integer>();

	private Object editingElement;

	private int editingColumn;

	public CommonTableViewer(Composite parent) {
		this(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
	}

	/**
	 * The style bits go to the SWT Table or Tree.
	 */
	public CommonTableViewer(Composite parent, int style) {
		int type = getTableType();
		tree = type == 3 || type == 4;
		if (tree) {
			Tree treeControl = new Tree(parent, type == 3 ? style | SWT.CHECK : style);
			control = treeControl;
			proxy = new TreeProxy(treeControl);
			proxy.setContentProvider(new TreeContentProvider());
		} else {
			Table table = new Table(parent, style);
			control = table;
			proxy = (style & SWT.CHECK) != 0 ? new CheckboxTableViewer(table) : new TableViewer(table);
			proxy.setContentProvider(ArrayContentProvider.getInstance());
		}
		proxy.setLabelProvider(new RowLabelProvider());
		proxy.setInput(elements);
	}

	/** 1 = table (default), 3 = check box tree, 4 = tree. */
	public int getTableType() {
		return 1;
	}

	/**
	 * The value shown in a cell (null shows empty). By default the value of that index of an SQLRow
	 * element, else empty.
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		if (element instanceof SQLRow) {
			Object[] values = ((SQLRow) element).getValues();
			return columnIndex < values.length ? values[columnIndex] : null;
		}
		return "";
	}

	protected int getColumnWidth(int columnIndex) {
		return 100;
	}

	/** Alignment of the column: SWT.LEFT, SWT.CENTER or SWT.RIGHT. */
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	protected Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/** Text colour of a cell; null for the default. */
	protected Color getColumnForeground(Object element, int columnIndex) {
		return null;
	}

	/** Whether the cell can be edited; no cell by default. */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	/**
	 * Takes the value of an edited cell (the cell editor's value; the text for text editors).
	 * Subclasses store it in the element and call this method, which redraws the row.
	 */
	protected void modify(Object element, int columnIndex, Object newValue) {
		proxy.update(element, new String[] { String.valueOf(columnIndex) });
	}

	/**
	 * The editor of a cell. By default one text editor per column, checked by
	 * createTableCellEditorValidator(); an invalid value is reported and not taken.
	 */
	public CellEditor getCellEditor(Object element, int columnIndex) {
		CellEditor editor = textEditors.get(columnIndex);
		if (editor == null) {
			final CellEditor textEditor = new TextCellEditor(control);
			TableCellEditorValidator validator = createTableCellEditorValidator();
			if (validator != null) {
				textEditor.setValidator(validator);
				textEditor.addListener(new ICellEditorListener() {
					public void applyEditorValue() {
						if (!textEditor.isValueValid()) {
							final String message = textEditor.getErrorMessage();
							control.getDisplay().asyncExec(new Runnable() {
								public void run() {
									if (!control.isDisposed()) {
										SimpleMessageDialog.openError(control.getShell(), message);
									}
								}
							});
						}
					}

					public void cancelEditor() {
					}

					public void editorValueChanged(boolean oldValidState, boolean newValidState) {
					}
				});
			}
			textEditors.put(columnIndex, textEditor);
			editor = textEditor;
		}
		return editor;
	}

	/** The validator of the default text editors; none by default. */
	public TableCellEditorValidator createTableCellEditorValidator() {
		return null;
	}

	/**
	 * Whether one editor serves every row of the column (getCellEditor is then asked once);
	 * false asks getCellEditor for each edit.
	 */
	protected boolean isSameEditor(int columnIndex) {
		return true;
	}

	/**
	 * Order of two elements when sorting by the column: numbers by value and before texts, texts
	 * ignoring case.
	 */
	protected int compare(int column, Object e1, Object e2) {
		String text1 = text(e1, column).trim();
		String text2 = text(e2, column).trim();
		boolean number1 = NUMBER.matcher(text1).matches();
		boolean number2 = NUMBER.matcher(text2).matches();
		if (number1 && number2) {
			return new BigDecimal(text1).compareTo(new BigDecimal(text2));
		}
		if (number1 != number2) {
			return number1 ? -1 : 1;
		}
		return text1.compareToIgnoreCase(text2);
	}

	/** Whether a click on the header of the column sorts by it. */
	protected boolean canSort(int columnIndex) {
		return true;
	}

	/**
	 * Whether a change of the column's value changes how the row is drawn (see modify).
	 */
	protected boolean isLabelProperty(Object element, int columnIndex) {
		return true;
	}

	/** Whether tables show a first column with the row numbers. */
	public boolean isRowHeaderVisible() {
		return true;
	}

	public boolean isHeaderVisible() {
		return true;
	}

	public boolean isLinesVisible() {
		return true;
	}

	/**
	 * The SWT control: a Table, or a Tree for the tree types.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Composite> T getTable() {
		return (T) control;
	}

	/**
	 * Creates the columns with these header texts, then shows the elements (null = none).
	 */
	public void setElements(String[] columnNames, Object[] elements) {
		for (Item column : tree ? ((Tree) control).getColumns() : ((Table) control).getColumns()) {
			column.dispose();
		}
		columnEditors.clear();
		sortColumn = -1;
		columnCount = columnNames.length;
		for (int i = 0; i < columnCount; i++) {
			createColumn(i, columnNames[i]);
		}
		if (tree) {
			((Tree) control).setHeaderVisible(isHeaderVisible());
			((Tree) control).setLinesVisible(isLinesVisible());
		} else {
			Table table = (Table) control;
			if (isRowHeaderVisible()) {
				createRowHeaderColumn(table);
			}
			table.setHeaderVisible(isHeaderVisible());
			table.setLinesVisible(isLinesVisible());
		}
		setElements(elements);
	}

	/**
	 * Replaces the rows (null = none); the columns stay.
	 */
	public void setElements(Object[] elements) {
		this.elements.clear();
		if (elements != null) {
			Collections.addAll(this.elements, elements);
			elementType = elements.getClass().getComponentType();
		}
		sortElements();
		refresh();
	}

	/**
	 * The elements in their shown order, as an array of their most specific common class (of the
	 * last setElements array when empty).
	 */
	public Object[] getElements() {
		List<Object> list = allElements();
		Class<?> type = elementType;
		if (!list.isEmpty()) {
			type = list.get(0).getClass();
			for (Object element : list) {
				while (!type.isInstance(element)) {
					type = type.getSuperclass();
				}
			}
		}
		return list.toArray((Object[]) Array.newInstance(type, list.size()));
	}

	public int getElementCount() {
		return allElements().size();
	}

	public Object getElement(int index) {
		return allElements().get(index);
	}

	/** Index of the element in getElements(), -1 if absent. */
	public int indexOf(Object element) {
		return allElements().indexOf(element);
	}

	public void add(Object element) {
		add(new Object[] { element });
	}

	/** Appends the elements (tree: as root nodes); a sorted table keeps its order. */
	public void add(Object[] elements) {
		Collections.addAll(this.elements, elements);
		sortElements();
		refresh();
	}

	public void remove(Object element) {
		remove(new Object[] { element });
	}

	/** Removes the rows (tree: root nodes) of these elements. */
	public void remove(Object[] elements) {
		remove(elements, false);
	}

	/**
	 * Removes the rows of these elements; with select, the row that took the place of the first
	 * removed row (or the last row) is selected afterwards.
	 */
	public void remove(Object[] elements, boolean select) {
		int first = -1;
		for (Object element : elements) {
			int index = this.elements.indexOf(element);
			if (index >= 0) {
				this.elements.remove(index);
				first = first < 0 ? index : Math.min(first, index);
			}
		}
		refresh();
		if (select && first >= 0 && !this.elements.isEmpty()) {
			selectElement(this.elements.get(Math.min(first, this.elements.size() - 1)));
		}
	}

	/** Draws every row again (and the buttons of activated button columns). */
	public void refresh() {
		rowNumbers = null;
		proxy.refresh();
		for (Integer column : activeButtonColumns) {
			buttonEditors.get(column).activate(column);
		}
	}

	public void reveal(Object element) {
		proxy.reveal(element);
	}

	/** The selected elements; an empty array when nothing is selected. */
	public Object[] getSelectionElements() {
		return ((IStructuredSelection) proxy.getSelection()).toArray();
	}

	/** Indexes (see indexOf) of the selected elements. */
	public int[] getSelectionIndices() {
		Object[] selected = getSelectionElements();
		int[] indices = new int[selected.length];
		for (int i = 0; i < selected.length; i++) {
			indices[i] = indexOf(selected[i]);
		}
		return indices;
	}

	public void selectElements(Object[] elements) {
		proxy.setSelection(new StructuredSelection(elements), true);
	}

	public void selectElement(Object element) {
		proxy.setSelection(new StructuredSelection(element), true);
	}

	/** Selects the element of that index (see indexOf). */
	public void setSelection(int index) {
		selectElement(getElement(index));
	}

	/** Whether header clicks sort the rows (on by default). */
	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		proxy.addSelectionChangedListener(listener);
	}

	/** An SWT listener of the control (widgetDefaultSelected = double click or Enter). */
	public void addSelectionListener(SelectionListener listener) {
		if (tree) {
			((Tree) control).addSelectionListener(listener);
		} else {
			((Table) control).addSelectionListener(listener);
		}
	}

	/** For check box viewers (SWT.CHECK or type 3). */
	public void addCheckStateListener(ICheckStateListener listener) {
		((ICheckable) proxy).addCheckStateListener(listener);
	}

	/** Checks the element, or the SWT item, of a check box viewer. */
	public void setChecked(Object elementOrItem, boolean checked) {
		if (elementOrItem instanceof TableItem) {
			((TableItem) elementOrItem).setChecked(checked);
		} else if (elementOrItem instanceof TreeItem) {
			((TreeItem) elementOrItem).setChecked(checked);
		} else {
			((ICheckable) proxy).setChecked(elementOrItem, checked);
		}
	}

	public void setChecked(int index, boolean checked) {
		setChecked(getElement(index), checked);
	}

	public boolean isChecked(int index) {
		return ((ICheckable) proxy).getChecked(getElement(index));
	}

	public boolean isChecked(Item item) {
		return item instanceof TableItem ? ((TableItem) item).getChecked() : ((TreeItem) item).getChecked();
	}

	public boolean isGrayed(Item item) {
		return item instanceof TableItem ? ((TableItem) item).getGrayed() : ((TreeItem) item).getGrayed();
	}

	public void setGrayed(Item item, boolean grayed) {
		if (item instanceof TableItem) {
			((TableItem) item).setGrayed(grayed);
		} else {
			((TreeItem) item).setGrayed(grayed);
		}
	}

	/** The item showing the element, null when it has none (yet). */
	public Item getItem(Object element) {
		Widget widget = proxy.testFindItem(element);
		return widget instanceof Item ? (Item) widget : null;
	}

	/** The items of a table; the top-level items of a tree. */
	public Item[] getItems() {
		return tree ? ((Tree) control).getItems() : ((Table) control).getItems();
	}

	public Item[] getRootItems() {
		return getItems();
	}

	/** The child items of a tree item (created if the item was never expanded). */
	public Item[] getChildItems(Item item) {
		return tree ? ((TreeProxy) proxy).childItems(item) : new Item[0];
	}

	/** The parent item of a tree item, null for top-level items and table items. */
	public Item getParentItem(Item item) {
		return item instanceof TreeItem ? ((TreeItem) item).getParentItem() : null;
	}

	public String getItemText(Item item, int column) {
		return item instanceof TableItem ? ((TableItem) item).getText(column) : ((TreeItem) item).getText(column);
	}

	/** Background of a cell; null for the default. */
	public void setBackground(Item item, int column, Color color) {
		if (item instanceof TableItem) {
			((TableItem) item).setBackground(column, color);
		} else {
			((TreeItem) item).setBackground(column, color);
		}
	}

	/** Number of columns given to setElements(names, elements). */
	public int getColumnCount() {
		return columnCount;
	}

	/** The TableColumn or TreeColumn of that index. */
	public Item getColumn(int index) {
		return tree ? ((Tree) control).getColumn(index) : ((Table) control).getColumn(index);
	}

	/** Expands every node of a tree; tables have nothing to expand. */
	public void expandAll() {
		if (tree) {
			((TreeViewer) proxy).expandAll();
		}
	}

	/** Expands the node of a tree if it is collapsed, collapses it otherwise. */
	public void expandOrCollapseTreeNode(Object node) {
		TreeViewer treeViewer = (TreeViewer) proxy;
		treeViewer.setExpandedState(node, !treeViewer.getExpandedState(node));
	}

	/** Registers the button editor of a table column; activeCellEditor shows its buttons. */
	public void setCellEditor(int column, TableButtonCellEditor editor) {
		buttonEditors.put(column, editor);
	}

	/**
	 * Shows the buttons of the column's TableButtonCellEditor in every row, now and after each
	 * change of the rows.
	 */
	public void activeCellEditor(int column) {
		activeButtonColumns.add(column);
		buttonEditors.get(column).activate(column);
	}

	/** Text of the cell being edited (for TableCellEditorValidator). */
	String getEditingText() {
		return text(editingElement, editingColumn);
	}

	private String text(Object element, int column) {
		Object value = getColumnText(element, column);
		return value == null ? "" : String.valueOf(value);
	}

	private List<Object> allElements() {
		if (!tree) {
			return elements;
		}
		List<Object> all = new ArrayList<Object>();
		for (Object element : elements) {
			collect(element, all);
		}
		return all;
	}

	private void collect(Object element, List<Object> all) {
		all.add(element);
		if (element instanceof ITreeNode && ((ITreeNode) element).hasChildren()) {
			for (ITreeNode child : ((ITreeNode) element).getChildren()) {
				collect(child, all);
			}
		}
	}

	private void sortElements() {
		if (sortColumn >= 0) {
			final int column = sortColumn;
			final int direction = sortDirection == SWT.UP ? 1 : -1;
			elements.sort((e1, e2) -> direction * compare(column, e1, e2));
		}
	}

	private void sortBy(int column, Item columnItem) {
		if (!sortable || !canSort(column)) {
			return;
		}
		sortDirection = column == sortColumn && sortDirection == SWT.UP ? SWT.DOWN : SWT.UP;
		sortColumn = column;
		if (tree) {
			((Tree) control).setSortColumn((TreeColumn) columnItem);
			((Tree) control).setSortDirection(sortDirection);
		} else {
			((Table) control).setSortColumn((TableColumn) columnItem);
			((Table) control).setSortDirection(sortDirection);
		}
		sortElements();
		refresh();
	}

	private void createColumn(final int index, String name) {
		final Item column;
		ViewerColumn viewerColumn;
		int width = getColumnWidth(index);
		if (tree) {
			TreeViewerColumn treeColumn = new TreeViewerColumn((TreeViewer) proxy, getColumnStyle(index));
			treeColumn.getColumn().setWidth(width);
			treeColumn.getColumn().setResizable(width > 0);
			column = treeColumn.getColumn();
			viewerColumn = treeColumn;
		} else {
			TableViewerColumn tableColumn = new TableViewerColumn((TableViewer) proxy, getColumnStyle(index));
			tableColumn.getColumn().setWidth(width);
			tableColumn.getColumn().setResizable(width > 0);
			column = tableColumn.getColumn();
			viewerColumn = tableColumn;
		}
		column.setText(name == null ? "" : name);
		column.addListener(SWT.Selection, e -> sortBy(index, column));
		viewerColumn.setLabelProvider(new CellLabelProvider(index));
		viewerColumn.setEditingSupport(new CellEditingSupport(index));
	}

	/**
	 * Adds the row number column last and shows it first, so the data columns keep their indexes.
	 */
	private void createRowHeaderColumn(Table table) {
		TableViewerColumn rowColumn = new TableViewerColumn((TableViewer) proxy, SWT.RIGHT);
		rowColumn.getColumn().setWidth(40);
		rowColumn.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				if (rowNumbers == null) {
					rowNumbers = new IdentityHashMap<Object, Integer>();
					for (int i = 0; i < elements.size(); i++) {
						rowNumbers.put(elements.get(i), i + 1);
					}
				}
				Integer number = rowNumbers.get(element);
				return number == null ? "" : number.toString();
			}
		});
		int[] order = new int[columnCount + 1];
		order[0] = columnCount;
		for (int i = 0; i < columnCount; i++) {
			order[i + 1] = i;
		}
		table.setColumnOrder(order);
	}

	/** Label of one data column. */
	private class CellLabelProvider extends ColumnLabelProvider {
		private final int column;

		CellLabelProvider(int column) {
			this.column = column;
		}

		public String getText(Object element) {
			return text(element, column);
		}

		public Image getImage(Object element) {
			return getColumnImage(element, column);
		}

		public Color getForeground(Object element) {
			return getColumnForeground(element, column);
		}
	}

	/**
	 * Viewer-wide labels: the text of the only cell of a control without columns, and the
	 * properties of update(element, properties), which are column indexes.
	 */
	private class RowLabelProvider extends LabelProvider {
		public String getText(Object element) {
			return text(element, 0);
		}

		public boolean isLabelProperty(Object element, String property) {
			return CommonTableViewer.this.isLabelProperty(element, Integer.parseInt(property));
		}
	}

	/** Editing of one column through canModify/getCellEditor/modify. */
	private class CellEditingSupport extends EditingSupport {
		private final int column;

		CellEditingSupport(int column) {
			super((ColumnViewer) proxy);
			this.column = column;
		}

		protected boolean canEdit(Object element) {
			return canModify(element, column);
		}

		protected CellEditor getCellEditor(Object element) {
			editingElement = element;
			editingColumn = column;
			if (!isSameEditor(column)) {
				return CommonTableViewer.this.getCellEditor(element, column);
			}
			CellEditor editor = columnEditors.get(column);
			if (editor == null) {
				editor = CommonTableViewer.this.getCellEditor(element, column);
				columnEditors.put(column, editor);
			}
			return editor;
		}

		protected Object getValue(Object element) {
			return text(element, column);
		}

		protected void setValue(Object element, Object value) {
			modify(element, column, value);
		}
	}

	/** Children of ITreeNode elements. */
	private class TreeContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object input) {
			return elements.toArray();
		}

		public Object[] getChildren(Object parent) {
			return parent instanceof ITreeNode ? ((ITreeNode) parent).getChildren() : new Object[0];
		}

		public Object getParent(Object element) {
			return element instanceof ITreeNode ? ((ITreeNode) element).getParent() : null;
		}

		public boolean hasChildren(Object element) {
			return element instanceof ITreeNode && ((ITreeNode) element).hasChildren();
		}
	}

	/** The tree viewer, able to create the items of nodes that were never expanded. */
	private static class TreeProxy extends CheckboxTreeViewer {
		TreeProxy(Tree tree) {
			super(tree);
		}

		Item[] childItems(Item item) {
			createChildren(item);
			return getChildren(item);
		}
	}
}

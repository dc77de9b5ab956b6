/*
 * Shows a given list of counters in a read-only, unsortable table with name, minimum, maximum,
 * unit and description columns. On OK it records the first selected counter for
 * getSelectedCounter. With nothing selected, it shows an information message and stays open.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.monitor.model.Counter;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CounterListDialog extends AbstractDialog {

	/**
	 * Built once when the class is initialised and shared by all instances; the order must match
	 * the column indexes used in getColumnText.
	 */
	public static final String[] COLUMN_NAMES = new String[] { Messages.getMessage("counter.column.name"), Messages.getMessage("counter.column.min"),
			Messages.getMessage("counter.column.max"), Messages.getMessage("counter.column.unit"), Messages.getMessage("counter.column.desc") };

	/**
	 * getColumnText renders index 0 as the display name, 1 as minimum, 2 as maximum, 3 as unit and
	 * 4 as description.
	 */
	protected static final int CHECK_COLUMN = 0;
	protected static final int SOURCE_SCHEMA_COLUMN = 1;
	protected static final int SOURCE_COLUMN = 2;
	protected static final int DEST_SCHEMA_COLUMN = 3;
	protected static final int DEST_COLUMN = 4;

	protected CommonTableViewer tableViewer;
	protected Text rangeText;

	private List<Counter> inputCounters;
	private Counter selectedCounter;

	public CounterListDialog(Shell parentShell, List<Counter> counters) {		
		super(parentShell);
		// The list is kept as given and only converted to an array in createDialogArea, so the
		// table shows its contents at that moment; a null list fails there.
		inputCounters = counters;
	}

	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dialog.counterlist.title"));
		shell.setImage(getParentShell().getImage());
		shell.setSize(600, 455);
		super.configureShell(shell);
	}

	protected Control createDialogArea(Composite parent) {

		Composite rootComposite = (Composite) super.createDialogArea(parent);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

		tableViewer = createTableViewer(rootComposite);
		tableViewer.getTable().setLayoutData(gridData);
		tableViewer.setElements(COLUMN_NAMES, inputCounters.toArray());
		return rootComposite;
	}

	protected CommonTableViewer createTableViewer(Composite parent) {
		return new CommonTableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION) {
			protected boolean canSort(int column) {
				return false;
			}

			protected boolean canModify(Object element, int column) {
				return false;
			}

			protected Object getColumnText(Object element, int columnIndex) {
				Counter counter = (Counter) element;
				switch (columnIndex) {
				case CHECK_COLUMN:
					return counter.getDisplayName();
				case SOURCE_SCHEMA_COLUMN:
					return counter.getMinValue();
				case SOURCE_COLUMN:
					return counter.getMaxValue();
				case DEST_SCHEMA_COLUMN:
					return counter.getUnit();
				case DEST_COLUMN:
					return counter.getDescription();
				default:
					return super.getColumnText(element, columnIndex);
				}
			}

			protected int getColumnWidth(int i) {
				// The name column is 80 pixels wide; other widths come from the superclass.
				return i == CHECK_COLUMN ? 80 : super.getColumnWidth(i);
			}
		};
	}

	public Counter getSelectedCounter() {
		return selectedCounter;
	}

	protected void okPressed() {
		
		// The table allows multiple selection, but only the first selected element is kept.
		Object elements[] = tableViewer.getSelectionElements();
		if (elements == null || (elements != null && elements.length == 0)) {
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("dialog.counterlist.confirm.info"));
		} else {
			selectedCounter = (Counter) elements[0];
			super.okPressed();
		}
	}	
}

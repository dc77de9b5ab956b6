/*
 * Table viewer for INI parameter rows: it maps eleven columns to IniItem fields, lets only the
 * value column be edited on rows whose property code is not 3, and picks a cell editor per row
 * from its control type. When an edit changes the value, the user confirms a message chosen by
 * property code; on confirmation the new value is written through the DAO and into the item, and
 * then the base class applies the edit.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.monitor.dao.IIniParaDao;
import com.norrolix.tool.model.IniItem;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class IniParaTableViewer extends CommonTableViewer {
	final IniParaForm iniParaForm;
	IniParaTableViewer(IniParaForm iniParaForm,Composite parent, int style) {
		super(parent, style);
		this.iniParaForm = iniParaForm;
	}

	/**
	 * Choice lists for the combo editors; the two bak arrays are also read by
	 * IniTwoBak12CellEditor and IniTwoBak13CellEditor to turn a selection index back into its
	 * string.
	 */
	String strsTwo[] = {"0","1"};
	String strsTwo_bak12[] = {"1","2"};
	String strsTwo_bak13[] = {"1","3"};
	String strsThree[] = {"0","1","2"};
	String strsFour[] = {"0","1","2","3"};
	String strsFive_bak01248[] = {"0","1","2","4","8"};
	
	/**
	 * Field initializers run after the super constructor, so getTable already returns the table
	 * here; each editor is created once and reused for every row that getCellEditor assigns it to.
	 */
	TableComboBoxCellEditor tCombxCllTwo = new TableComboBoxCellEditor(
			getTable(), strsTwo, SWT.READ_ONLY);
	TableComboBoxCellEditor tCombxCllTwo_bak12 = new IniTwoBak12CellEditor(this,
			getTable(), strsTwo_bak12, SWT.READ_ONLY);
	TableComboBoxCellEditor tCombxCllTwo_bak13 = new IniTwoBak13CellEditor(this,
			getTable(), strsTwo_bak13, SWT.READ_ONLY);
	TableComboBoxCellEditor tCombxCllThree = new TableComboBoxCellEditor(
			getTable(), strsThree, SWT.READ_ONLY);
	TableComboBoxCellEditor tCombxCllFour = new TableComboBoxCellEditor(
			getTable(), strsFour, SWT.READ_ONLY);
	TableComboBoxCellEditor tCombxCllFive_bak01248 = new TableComboBoxCellEditor(
			getTable(), strsFive_bak01248, SWT.READ_ONLY);
	TableTextButtonCellEditor tDirDlgEdit = new IniDirectoryCellEditor(this, getTable());
	TableTextButtonCellEditor tFileDlgEdit = new IniFileCellEditor(this, getTable());
	
	protected boolean canModify(Object element, int columnIndex) {
		// Only column 1, the value, is editable, and rows with property code 3 stay read-only; for
		// example a property 2 row in column 1 gives true, any other column gives false.
		if (columnIndex == 1) {
			IniItem item = (IniItem) element;
			if (item.getProperties() == 3) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void modify(Object element, int columnIndex, Object newValue) {
		IniItem item = (IniItem) element;
		// Nothing is confirmed or saved when the new text equals the current value, but the base
		// modify still runs; a property code other than 0, 1 or 2 leaves the confirm message
		// empty.
		if (!StringUtil.equals(item.value, newValue.toString())) {
			String message = "";
			if (item.getProperties() == 0) {
				message = Messages.getMessage("inipara.tip.statical");
			}
			if (item.getProperties() == 1) {
				message = Messages.getMessage("inipara.tip.dynamic.session");
			}
			if (item.getProperties() == 2) {
				message = Messages.getMessage("inipara.tip.dynamic.system");
			}
			boolean succ = SimpleMessageDialog.openConfirm(iniParaForm.getShell(),
					message);
			if (succ) {
				// The DAO write comes before the item's own value is updated, so the item changes
				// only after the write call returns without throwing.
				iniParaForm.iniParaDao = DaoFactory.getDao(IIniParaDao.class);
				iniParaForm.iniParaDao.setParaValue(item, newValue.toString());
				item.setValue(newValue.toString());
			}
		}
		super.modify(element, columnIndex, newValue);			
	}
	@Override
	public void setElements(Object[] elements) {
		super.setElements(elements);
		for (Object element : elements) {
			IniItem item = (IniItem)element;
			// After the base class fills the table, every editable row gets a null background in
			// column 1; rows with property code 3 keep whatever the base set.
			if (item.getProperties() != 3) {
				setBackground(getItem(element), 1, null);
			} 
		}
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		IniItem item = (IniItem) element;
		switch (columnIndex) {
		case 0:
			return item.name;
		case 1:
			return item.value;
		case 2:
			return item.sys_value;
		case 3:
			return item.file_value;
		case 4:
			// Property codes 0 to 3 are shown as localized labels rather than as numbers.
			int property = item.getProperties();
			if (property == 3) {
				return Messages.getMessage("inipara.property.manual");
			}
			if (property == 0) {
				return Messages.getMessage("inipara.property.statical");
			}
			if (property == 1) {
				return Messages.getMessage("inipara.property.dynamic_session");
			}
			if (property == 2) {
				return Messages.getMessage("inipara.property.dynamic_system");
			}
		case 5:
			return item.minValid;
		case 6:
			return item.maxValid;
		case 7:
			return item.default_value;
		case 8:
			return item.mpp_chk;
		case 9:
			return item.sync_flag;
		case 10:
			return item.sync_level;
		}

		return super.getColumnText(element, columnIndex);
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		if(columnIndex == 0) {
			return SWT.LEFT;
		}
		return super.getColumnStyle(columnIndex);
	}

	public TableCellEditorValidator createTableCellEditorValidator() {
		return new TableCellEditorValidator(this);
	}

	protected boolean isSameEditor(int columnIndex) {
		return false;
	}

	@Override
	public CellEditor getCellEditor(Object element, int columnIndex) {
		IniItem item = (IniItem) element;

		// the editor is chosen by the item's control type
		switch (item.controlType) {
		case 2:
			return tDirDlgEdit;
		case 3:
			return tFileDlgEdit;
		case 4:
			return tCombxCllTwo;
		case 5:
			return tCombxCllThree;
		case 6:
			return tCombxCllFour;
		case 8:
			return tCombxCllTwo_bak12;
		case 9:
			return tCombxCllTwo_bak13;
		case 10:
			return tCombxCllFive_bak01248;
		}
		// Control types without a case, such as 7, fall back to the base editor.
		return super.getCellEditor(element, columnIndex);
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return 150;
		case 1:
			return 250;
		case 2:
			return 200;
		case 3:
			return 200;
		case 4:
			return 100;
		case 7:
			return 100;
		case 8:
			return 150;
		case 9:
			return 150;
		case 10:
			return 150;
		}
		// Columns 5 and 6 have no case here and take the base width.
		return super.getColumnWidth(columnIndex);
	}
	
}

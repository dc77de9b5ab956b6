/*
 * Shows statistics for one session in a property dialog with a single General page. addGeneralPage
 * builds a name/value table with a description box below it. initDialog later fills the table with
 * rows from ISessionDao.getSessionStat for the session and site ids, so the page must be built
 * before initDialog runs. Selecting a row writes its name in bold and its value on the next line
 * into the box. The default selection opens the row in a PropertyViewDialog.
 */
package com.norrolix.monitor.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dao.ISessionDao;
import com.norrolix.monitor.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 会话相关统计信息
 *
 */
public class SessionStatDialog extends AbstractPropertyDialog {

	protected Long siteId;
    private long sessionId;
	private CommonTableViewer ptv;
	
	public SessionStatDialog(Shell parentShell,long sid, Long siteId) {
		super(parentShell);
		sessionId = sid;
		this.siteId = siteId;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("monitor.dialog.sessionStat.title"));
		newShell.setImage(ImageFactory.getImage(Images.SESSION));
		WorkbenchManager.setHelp(newShell,"com.norrolix.monitor.sessionStatDialog");		
	}
	
	@Override
	protected void addPages() {
		addGeneralPage();
	}
	
	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.base_property_dialog.page.general"));
		// Read-only table that shows each SQLRow's values by column index. Every column is 260
		// pixels wide and there is no row header.
		ptv = new CommonTableViewer(comp, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.SINGLE) {
			public boolean isRowHeaderVisible() {
				return false;
			}
			
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}
			
			protected int getColumnWidth(int columnIndex) {
				return 260;
			}
			
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}
			
			protected Object getColumnText(Object element, int columnIndex) {
				SQLRow row = (SQLRow) element;
				Object obj = row.getValue(columnIndex);
				return obj;
			}
		};
		ptv.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		ptv.getTable().setLayoutData(gd);
		
		// Read-only box, 60 pixels tall, in the page background colour and the JFace text font.
		final StyledText descText = new StyledText(comp, SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.BORDER);
		descText.setBackground(comp.getBackground());
		descText.setFont(JFaceResources.getTextFont());
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 60;
		descText.setLayoutData(gridData);
		ptv.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// SINGLE style allows at most one selected row, so the first element is the
				// selected one.
				SQLRow currentRow = (SQLRow)ptv.getSelectionElements()[0];
				descText.setText("");
				descText.append(currentRow.getValue(0).toString());
				// The bold range starts at 0 because the box was cleared just before. For a
				// 13-character name, characters 0 to 12 are bold and the value follows on the next
				// line.
				StyleRange style = new StyleRange(0, currentRow.getValue(0).toString().length(), null, null, SWT.BOLD);
				descText.setStyleRange(style);
				descText.append("\n");
				descText.append(currentRow.getValue(1).toString());
			}

			// Default selection, such as a double-click or Enter on a row, opens the full row in
			// its own dialog.
			public void widgetDefaultSelected(SelectionEvent e) {
				SQLRow currentRow = (SQLRow)ptv.getSelectionElements()[0];
				if (currentRow != null) {
					PropertyViewDialog dialog = new PropertyViewDialog(getShell(), currentRow);
					dialog.open();
				}
			}
		});
	}
	
	@Override
    public boolean isHelpAvailable() {
        return false;
    }
	
	/**
	 * Queries the DAO on each call. A null result becomes an empty array, so the table simply
	 * shows no rows.
	 */
	private SQLRow[] getProperty() {
		ISessionDao sessionDao = DaoFactory.getDao(ISessionDao.class);
		List<SQLRow> rows = sessionDao.getSessionStat(sessionId, siteId);
		if (rows == null)
			return new SQLRow[0];
		else
			return rows.toArray(new SQLRow[rows.size()]);
	}
	
	@Override
	protected void initDialog() {
		super.initDialog();
		// The two headers match column indexes 0 and 1, which getColumnText reads from each row.
		ptv.setElements(new String[] {
					Messages.getMessage("manager.dialog.base_property_dialog.property_name"), 
					Messages.getMessage("manager.dialog.base_property_dialog.property_value") },
				getProperty());
	}
}

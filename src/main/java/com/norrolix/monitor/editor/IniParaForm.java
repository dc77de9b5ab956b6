/*
 * Shows the server's INI parameters in an editable table with a read-only description pane below
 * it. A timer task from createTask fetches rows through the DAO with a filter condition built from
 * filterString and stores them in items; its fillFrom then replaces the table rows. The toolbar
 * filter contribution writes filterString and calls refresh. Selecting a row puts its description
 * in the pane. The copy method writes the selected rows to the clipboard as quoted,
 * comma-separated text.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.action.CopyAction;
import com.norrolix.monitor.dao.IIniParaDao;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.FilterContribution;
import com.norrolix.monitor.table.TimeComboContribution;
import com.norrolix.tool.model.IniItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class IniParaForm extends BaseMonitorForm {
	/**
	 * Shared with IniParaTableViewer, which reassigns it before saving an edited value; the timer
	 * task also reassigns it on each fetch.
	 */
	IIniParaDao iniParaDao;
	/**
	 * Result of the latest fetch, written by getDatasFromServer and read by fillFrom, so fillFrom
	 * relies on a fetch having set it first.
	 */
	private List<IniItem> items;
	/**
	 * Text typed into the toolbar filter; it starts empty and becomes a row filter condition on
	 * every fetch.
	 */
	private String filterString = "";
	
	/**
	 * Created in initActions; initToolBar adds it wherever getActions lists a FilterAction marker.
	 */
	protected FilterContribution filterContribution;
	
	public IniParaForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
	}
	
	private Section iniTipSection;
	
	private TextViewer textViewer;
	private CommonTableViewer tableViewer;
	@Override
	protected void createContentSection(FormToolkit toolkit, Composite contentComp) {
		// The sash stacks the table section above the detail section; setWeights at the end needs
		// both children to exist already, because its array length must match the child count, and
		// 8:2 gives the table four fifths of the space.
		SashForm contentSash = new SashForm(contentComp, 516);
		contentSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Section contentSection = toolkit.createSection(contentSash,
				Section.NO_TITLE | Section.EXPANDED);
		contentSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createTableViewer(contentSection);
		// The section's client is the table created just above, so createTableViewer must run
		// before this line.
		contentSection.setClient(tableViewer.getTable());
		
		createDetailSection(toolkit, contentSash);
		// initComp uses both tableViewer and textViewer, so it runs only after both sections are
		// built.
		initComp();
		
		contentSash.setWeights(new int[] {8, 2});
	}
	
	@Override
	protected void createTableViewer(Composite root) {
		// Uses the INI viewer, which picks a cell editor per row and saves edits through the DAO;
		// MULTI lets several rows be selected at once.
		tableViewer = new IniParaTableViewer(this,root, SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION
				| SWT.MULTI);
	}
	
	protected void createDetailSection(FormToolkit toolkit, Composite root){
		iniTipSection = toolkit.createSection(root,
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		iniTipSection.setLayoutData(gridData);
		iniTipSection.setText(Messages.getMessage("editor.inipara.tip.title"));
	
			// Read-only pane for the selected parameter's description; it is given an empty
			// Document before its text widget is used.
			textViewer = new TextViewer(iniTipSection, SWT.READ_ONLY | SWT.BORDER
					| SWT.H_SCROLL | SWT.V_SCROLL);
			textViewer.setDocument(new Document());
			textViewer.getTextWidget().setFont(JFaceResources.getTextFont());
			gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			textViewer.getTextWidget().setLayoutData(gridData);
			iniTipSection.setClient(textViewer.getTextWidget());

	}
	
	protected void initComp() {
		List<String> columnsNames = new ArrayList<String>();
		columnsNames.add(Messages.getMessage("editor.inipara.column.name"));
		columnsNames.add(Messages.getMessage("editor.inipara.column.value"));
		columnsNames.add(Messages.getMessage("editor.inipara.column.sysvalue"));
		columnsNames.add(Messages.getMessage("editor.inipara.column.filevalue"));
		columnsNames.add(Messages.getMessage("editor.inipara.column.property"));
		columnsNames.add(Messages.getMessage("editor.inipara.column.minvalue"));
		columnsNames.add(Messages.getMessage("editor.inipara.column.maxvalue"));
		columnsNames.add(Messages.getMessage("editor.inipara.column.defaultvalue"));
		columnsNames.add(Messages.getMessage("editor.inipara.column.mppchk"));
		columnsNames.add(Messages.getMessage("editor.inipara.column.syncflag"));
		columnsNames.add(Messages.getMessage("editor.inipara.column.synclevel"));
		
		// Sets the eleven column headers with no rows yet; their order must match the column
		// indices used by IniParaTableViewer.getColumnText.
		tableViewer.setElements(columnsNames.toArray(new String[columnsNames.size()]), new SQLRow[] {});
		
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if(selection.isEmpty()) {
					textViewer.getTextWidget().setText("\n\n\n");
				} else {
					IniItem item = (IniItem)selection.getFirstElement();
					// Redraw is switched off while the text is cleared and reset; only the first
					// selected row's description is shown, and the section is expanded so it is
					// visible even after being collapsed.
					textViewer.getTextWidget().setRedraw(false);
					textViewer.getTextWidget().setText("");
					textViewer.getTextWidget().setText(item.desc + "\n\n\n");
					textViewer.getTextWidget().setRedraw(true);
					iniTipSection.setExpanded(true);
				}
			}
			
		});
	}
	
	public void copy() {
		// Returns without touching the clipboard when getCopyElements gives null.
		Object[] elements = getCopyElements();
		if(elements == null) {
			return;
		}
		StringBuilder sb = new StringBuilder(128);
		// Each row becomes six double-quoted fields, namely name, value, default value, property
		// code, category and description, each followed by a comma, then the row separator; a null
		// field appears as the text null.
		for(Object element : elements) {
			IniItem item = (IniItem) element;
			sb.append("\"");
			sb.append(item.name);
			sb.append("\"");
			sb.append(",");
			sb.append("\"");
			sb.append(item.value);
			sb.append("\"");
			sb.append(",");
			sb.append("\"");
			sb.append(item.valueDef);
			sb.append("\"");
			sb.append(",");
			sb.append("\"");
			sb.append(item.getProperties());
			sb.append("\"");
			sb.append(",");
			sb.append("\"");
			sb.append(item.getCategory());
			sb.append("\"");
			sb.append(",");
			sb.append("\"");
			sb.append(item.desc);
			sb.append("\"");
			sb.append(",");
			sb.append(Constant.File.TXT_ROW_SEPERATOR);
		}
		
		// The clipboard is set only when at least one row was written, and it is disposed right
		// after, which releases its system resources.
		if (sb.length() > 0) {
			final Clipboard cb = new Clipboard(getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			cb.setContents(new Object[] { sb.toString() },
					new Transfer[] { textTransfer });
			cb.dispose();
		}
	}
	
	protected void initActions() {
		// The base actions are set up first; the filter contribution then stores the typed text
		// and calls refresh so the next fetch uses it.
		super.initActions();
		filterContribution = new FilterContribution(Messages.getMessage("inipara.filter.filterContribution")){
			@Override
			protected void filter(String filter) {
				filterString = filter;
				refresh();
			}
			
		};
	}
	
	@Override
	protected IAction[] getActions() {
		// TimeComboAction and FilterAction act here as position markers that initToolBar replaces
		// with the shared contributions and initPopupMenu skips.
		return new IAction[] { new TimeComboContribution.TimeComboAction(), autoRefreshAction, refreshAction,
				new SeparatorAction(), new FilterContribution.FilterAction(), new SeparatorAction(), copyAction};
	}

	@Override
	protected void initToolBar() {
		IAction[] actions = getActions();
		if(actions != null){
			for(IAction action:actions){
				if (action instanceof SeparatorAction) {
					toolBarMgr.add(new Separator());
				} else if (action instanceof TimeComboContribution.TimeComboAction) {
					toolBarMgr.add(timeContribution);
				} else if (action instanceof FilterContribution.FilterAction) {
					toolBarMgr.add(filterContribution);
				} else if (action instanceof CopyAction) {
					// copy is only offered in the popup menu
				} else {
					toolBarMgr.add(action);
				}
			}
		}
	}
	/**
	 * Builds the table's context menu from the same action list: separators are kept, the time and
	 * filter markers are dropped, and every other action, copy included, becomes a menu item.
	 */
	protected void initPopupMenu(CommonTableViewer tv, IAction[] actions) {
		MenuManager tablePopupMenuMgr = new MenuManager();
		if(actions != null){
			for(IAction action:actions){
				if (action instanceof SeparatorAction) {
					tablePopupMenuMgr.add(new Separator());
				} else if (action instanceof TimeComboContribution.TimeComboAction) {
					//do nothing
				} else if (action instanceof FilterContribution.FilterAction) {
					//do nothing
				} else {
					tablePopupMenuMgr.add(action);
				}
			}
		}
		
		Control table = tv.getTable();
		table.setMenu(tablePopupMenuMgr.createContextMenu(table));
	}
	
	protected TimerTask createTask() {
		return new IniParaTask();
	}
	
	private class IniParaTask extends BaseMonitorTimerTask {
		protected void getDatasFromServer() {
			// The DAO is looked up again on every run and stored in the field the table viewer
			// also uses.
			iniParaDao = DaoFactory.getDao(IIniParaDao.class);
			// Conditions are rebuilt on each fetch so only the current filter text applies;
			// filterString starts empty rather than null, so a condition is added even when
			// nothing was typed.
			rowFilterCondList.clear();
			if (filterString != null) {
				FilterCond filterCond = new FilterCond(1, 4, filterString);
				rowFilterCondList.add(filterCond);
			}
			items = iniParaDao.getDMIni(rowFilterCondList, null);
		}
		protected void fillFrom() {
			// The old rows are removed before the new array is set, so the table shows only the
			// latest fetch.
			tableViewer.remove(tableViewer.getElements());
			tableViewer.setElements(items.toArray(new IniItem[items.size()]));
		}
		
	}
}

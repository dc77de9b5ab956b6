/*
 * Monitor form that shows a row of summary labels above a group table and a detail table. Each
 * timer run reads the groups into the main table and reads a DcrInfo record, which fillFrom writes
 * into the labels. Detail rows are not part of the timer run. They are loaded on the UI thread
 * when a non-site row is selected, filtered by that row's second value, and that row's third value
 * sets the graph type.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.ServiceException;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.IDcrCfgDao;
import com.norrolix.monitor.model.DcrInfo;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.table.SiteItem;
import com.norrolix.monitor.table.TimeComboContribution;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DcrCfgForm extends BaseMonitorForm {

	private Label versionLabel;
	private Label nGroupLabel;
	private Label vtdPathLabel;
	private Label udpFlagLabel;
	private Label udpOguidLabel;

	private IDcrCfgDao dcrCfgDao;
	/**
	 * Set by each timer run and read by fillFrom; while it is null the labels stay empty.
	 */
	private DcrInfo dcrInfo;

	public DcrCfgForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
	}

	@Override
	protected int getFormType() {
		return 51;
	}

	@Override
	protected IAction[] getActions() {
		return new IAction[] {filterAction, selectColumnsAction, new SeparatorAction(),
				new TimeComboContribution.TimeComboAction(), autoRefreshAction, refreshAction, new SeparatorAction(),
				copyAction, new SeparatorAction(), saveToTXTAction, saveToXMLAction};
	}

	@Override
	protected void createContentSection(FormToolkit toolkit, Composite contentComp) {
		Composite dcrComp = new Composite(contentComp, SWT.NONE);
		// Eight equal-width columns hold the labels in one row: versionLabel 1, nGroupLabel 1,
		// vtdPathLabel 3, udpFlagLabel 1, udpOguidLabel 2, which adds up to 8.
		GridLayout gridLayout = new GridLayout(8, true);
		dcrComp.setLayout(gridLayout);
		dcrComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		versionLabel = new Label(dcrComp, SWT.NONE);
		versionLabel.setLayoutData(gridData);
		// Each label gets its own GridData, because SWT layout data must not be shared between
		// controls.
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		nGroupLabel = new Label(dcrComp, SWT.NONE);
		nGroupLabel.setLayoutData(gridData);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		vtdPathLabel = new Label(dcrComp, SWT.NONE);
		vtdPathLabel.setLayoutData(gridData);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		udpFlagLabel = new Label(dcrComp, SWT.NONE);
		udpFlagLabel.setLayoutData(gridData);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		udpOguidLabel = new Label(dcrComp, SWT.NONE);
		udpOguidLabel.setLayoutData(gridData);

		// The table is built after the label strip so it sits below it. initComp uses
		// contentTableViewer, so it must follow createTableViewer.
		createTableViewer(contentComp);
		initComp();
		// initComp always shows the detail area, so hiding it has to come after that call.
		if (!showDetail()) {
			contentTableViewer.hideDetailComp();
		}
	}

	@Override
	protected void initComp() {
		columns = Util.getColumnInfos(this.getFormType());
		if (contentTableViewer != null) {
			contentTableViewer.setTableViewColumns(columns);
			contentTableViewer.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					StructuredSelection selection = (StructuredSelection) event.getSelection();
					if (selection.isEmpty()) {
						copyAction.setEnabled(false);
					} else {
						copyAction.setEnabled(true);
					}
				}
			});
		}

		// Main and detail areas are split in a 4 to 6 ratio.
		contentTableViewer.setDetailWeights(new int[] {4, 6});
		contentTableViewer.showDetailComp();
		// A second listener on the main table disables copy for site rows and loads detail rows
		// for any other selected row.
		contentTableViewer.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if (selection.isEmpty()) {
					copyAction.setEnabled(false);
				} else {
					// Only the first selected element is used; site rows get no detail lookup.
					DataItem item = (DataItem) selection.getFirstElement();
					if (item instanceof SiteItem) {
						copyAction.setEnabled(false);
					} else {
						copyAction.setEnabled(true);
						SQLRow row = item.getRow();
						Object[] values = row.getValues();
						SWTUtility.showBusyCursor();
						try {
							if (dcrCfgDao == null) {
								dcrCfgDao = DaoFactory.getDao(IDcrCfgDao.class);
							}
							List<FilterCond> filterConds = new ArrayList<FilterCond>();
							// Detail rows are filtered by the selected row's second value. For
							// example, a row with values [a, g1, ...] loads the rows matching g1.
							filterConds.add(new FilterCond(0, 1, values[1].toString()));
							// This call runs synchronously on the UI thread under the busy cursor,
							// and finally restores the normal cursor even on failure.
							details = dcrCfgDao.getDcrEps(filterConds, null, 0, 0);
							contentTableViewer.setDetails(details.toArray(new SQLRow[0]));
						} catch (ServiceException se) {
							se.printStackTrace();
							// On a service error the detail table is emptied, so it does not keep
							// the previous selection's rows.
							contentTableViewer.setDetails(new SQLRow[0]);
						} finally {
							SWTUtility.showNormalCursor();
						}


						// String.valueOf turns a null third value into "null" instead of failing.
						// This line runs even when the detail lookup failed.
						setGraphType(String.valueOf(values[2]));
					}
				}

			}
		});

		// Detail columns use their own column set, separate from the main table's.
		detailColumns = Util.getColumnInfos(52);
		contentTableViewer.setDetailTableViewColumns(detailColumns);
		contentTableViewer.getDetailTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if (selection.isEmpty()) {
					copyAction.setEnabled(false);
				} else {
					copyAction.setEnabled(true);
				}
			}
		});
	}

	@Override
	protected TimerTask createTask() {
		return new DcrCfgTask();
	}

	private class DcrCfgTask extends BaseMonitorTimerTask {

		@Override
		protected void fillFrom() {
			super.fillFrom();
			// When dcrInfo is null the labels keep their previous text.
			if (dcrInfo != null) {
				versionLabel.setText(Messages.getMessage("monitor.form.dcrCfg.label.version",
						new Object[] {Integer.valueOf(dcrInfo.getVersion())}));
				nGroupLabel.setText(Messages.getMessage("monitor.form.dcrCfg.label.ngroup",
						new Object[] {Integer.valueOf(dcrInfo.getnGroup())}));
				vtdPathLabel.setText(Messages.getMessage("monitor.form.dcrCfg.label.vtdPath",
						new Object[] {dcrInfo.getVtdPath()}));
				// A udpFlag of 1 shows the yes text; any other value shows no.
				udpFlagLabel.setText(Messages.getMessage("monitor.form.dcrCfg.label.udpFlag",
						new Object[] {(dcrInfo.getUdpFlag() == 1) ? Messages.getMessage("text.yes") : Messages.getMessage("text.no")}));
				udpOguidLabel.setText(Messages.getMessage("monitor.form.dcrCfg.label.udpOguid",
						new Object[] {dcrInfo.getUpdOguid()}));
			}
		}

		@Override
		protected void getDatasFromServer() {
			// Replaces the DAO field on every run, so the selection listener reuses it once a run
			// has happened.
			dcrCfgDao = DaoFactory.getDao(IDcrCfgDao.class);
			datas = dcrCfgDao.getDcrGroups(rowFilterCondList, null, 0, 0);
			// Read after the groups; fillFrom shows it in the labels.
			dcrInfo = dcrCfgDao.getDcrInfo();
		}
	}
}

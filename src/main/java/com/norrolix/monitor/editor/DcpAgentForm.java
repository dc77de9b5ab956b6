/*
 * Monitor form with a main table and a detail table, both filled on each timer run. The task reads
 * one row set from getDcpConnpool and another from getDcpInsts with the same row filter, then
 * fillFrom refreshes the main table and replaces the detail rows. Both tables get the same popup
 * actions and turn copyAction on or off with their selection. The toolbar shows the filter action
 * only on MPP sessions.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.IDcpDao;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.TimeComboContribution;

import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

public class DcpAgentForm extends BaseMonitorForm {

	private IDcpDao dcpDao;

	public DcpAgentForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
	}

	@Override
	protected int getFormType() {
		return 44;
	}

	@Override
	protected String getDetailTitle() {
		return Messages.getMessage("monitor.editor.dcpagent.detail.title"); //$NON-NLS-1$
	}

	@Override
	protected void initComp() {
		super.initComp();

		// Copy is enabled only while the main table has a selection.
		contentTableViewer.getTableViewer()
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						StructuredSelection selection = (StructuredSelection) event
								.getSelection();
						if (selection.isEmpty()) {
							copyAction.setEnabled(false);
						} else {
							copyAction.setEnabled(true);
						}
					}
				});

		// Detail columns use their own column set, not the one for getFormType().
		detailColumns = Util.getColumnInfos(45);
		contentTableViewer.setDetailTableViewColumns(detailColumns);
		contentTableViewer.getDetailTableViewer()
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						StructuredSelection selection = (StructuredSelection) event
								.getSelection();
						if (selection.isEmpty()) {
							copyAction.setEnabled(false);
						} else {
							copyAction.setEnabled(true);
						}
					}
				});
	}

	@Override
	protected void createPopupMenuAndToolBar() {
		super.createPopupMenuAndToolBar();
		// Adds the same action set as a popup menu on the detail table, after the base menus and
		// toolbar are built.
		initPopupMenu(contentTableViewer.getDetailTableViewer(), getActions());
	}

	@Override
	protected IAction[] getActions() {
		// MPP sessions get the filter action first; other sessions start with a separator and have
		// no filter action. Neither list includes selectColumnsAction.
		if (session.isMpp()) {
			return new IAction[]{filterAction, new SeparatorAction(),
					new TimeComboContribution.TimeComboAction(), autoRefreshAction, refreshAction,
					new SeparatorAction(), copyAction, new SeparatorAction(),
					saveToTXTAction, saveToXMLAction};
		} else {
			return new IAction[]{new SeparatorAction(), new TimeComboContribution.TimeComboAction(),
					autoRefreshAction,
					refreshAction, new SeparatorAction(), copyAction, new SeparatorAction(),
					saveToTXTAction, saveToXMLAction};

		}

	}

	@Override
	protected TimerTask createTask() {
		return new DcpTask();
	}

	private class DcpTask extends BaseMonitorTimerTask {
		@Override
		protected void getDatasFromServer() {
			// Created on the first run and reused afterwards.
			if (dcpDao == null) {
				dcpDao = DaoFactory.getDao(IDcpDao.class);
			}
			datas = dcpDao.getDcpConnpool(rowFilterCondList, null);
			details = dcpDao.getDcpInsts(rowFilterCondList, null);
		}

		@Override
		protected void fillFrom() {
			super.fillFrom();
			// Clears the old detail rows, then loads the ones read by getDatasFromServer.
			contentTableViewer.clearDetails();
			contentTableViewer.setDetails(details.toArray(new SQLRow[0]));
		}
	}
}

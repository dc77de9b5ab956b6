/*
 * Monitor form listing threads, which its timer task fetches through a performance DAO created on
 * first use; the form has no detail pane. Selecting a thread row records its thread id and site id
 * and enables the history actions. The latch action is enabled only for waiting threads. Site rows
 * and empty selections disable those actions again.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.action.ViewCMDHistoryAction;
import com.norrolix.monitor.action.ViewCkptHistoryAction;
import com.norrolix.monitor.action.ViewLatchesAction;
import com.norrolix.monitor.action.ViewThreadHistoryAction;
import com.norrolix.monitor.action.ViewWaitHistoryAction;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.table.SiteItem;
import com.norrolix.monitor.table.TimeComboContribution;

import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

public class ThreadForm extends BaseMonitorForm {

	private IPerformanceDao performanceDao;
	private Action viewThreadHistoryAction;

	private Action viewLatchesAction;

	private Action viewWaitHistoryAction;

	private Action viewCMDHistoryAction;

	private Action viewCkptHistoryAction;
	
	/**
	 * Set from column 1 of the selected thread row, and left unchanged when a site row is selected
	 * or the selection is cleared.
	 */
	private String threadID;
	
	private String poolID;

	public ThreadForm(Composite parent,MonitorObject thread) {
		super(parent,thread);
		setGraphType("THREAD");
	}

	/**
	 * Latch, wait, command and checkpoint history start disabled until a thread row is selected.
	 * Thread history is never disabled in this class.
	 */
	protected void initActions() {
		super.initActions();

		viewLatchesAction = new ViewLatchesAction(this);
		viewLatchesAction.setEnabled(false);
		viewWaitHistoryAction = new ViewWaitHistoryAction(this);
		viewWaitHistoryAction.setEnabled(false);
		viewCMDHistoryAction = new ViewCMDHistoryAction(this);
		viewCMDHistoryAction.setEnabled(false);
		viewCkptHistoryAction = new ViewCkptHistoryAction(this);
		viewCkptHistoryAction.setEnabled(false);
		viewThreadHistoryAction = new ViewThreadHistoryAction(this);

	}

	protected IAction[] getActions() {
		return new IAction[] {
				this.filterAction,
				this.selectColumnsAction,
				new SeparatorAction(),
				new TimeComboContribution.TimeComboAction(), 
				autoRefreshAction,
				refreshAction,
				new SeparatorAction(),
				viewLatchesAction,
				viewWaitHistoryAction,
				viewCMDHistoryAction, viewCkptHistoryAction,
				viewThreadHistoryAction, new SeparatorAction(), copyAction,
				new SeparatorAction(), saveToTXTAction, saveToXMLAction };
	}

	// 没有详细信息的表，不在TabFolder里面
	protected boolean showDetail() {
		return false;
	}

	public String getThreadID() {
		return threadID;
	}

	public void setThreadID(String threadID) {
		this.threadID = threadID;
	}	

	public String getPoolID() {
		return poolID;
	}

	public void setPoolID(String poolID) {
		this.poolID = poolID;
	}

	protected void initComp() {
		super.initComp();
		contentTableViewer.getTableViewer().addSelectionChangedListener(
				new ISelectionChangedListener() {
					// A selected data row enables wait, command and checkpoint history. Only the
					// first element of a multiple selection is used.
					public void selectionChanged(SelectionChangedEvent event) {
						StructuredSelection selection = (StructuredSelection) event
								.getSelection();

						if (selection.isEmpty()) {
							viewLatchesAction.setEnabled(false);
							viewWaitHistoryAction.setEnabled(false);
							viewCMDHistoryAction.setEnabled(false);
							viewCkptHistoryAction.setEnabled(false);
						} else {
							DataItem item = (DataItem) selection
									.getFirstElement();
							if (item instanceof SiteItem) {
								viewLatchesAction.setEnabled(false);
								viewWaitHistoryAction.setEnabled(false);
								viewCMDHistoryAction.setEnabled(false);
								viewCkptHistoryAction.setEnabled(false);
							} else {
								viewWaitHistoryAction.setEnabled(true);
								viewCMDHistoryAction.setEnabled(true);
								viewCkptHistoryAction.setEnabled(true);
								SQLRow row = item.getRow();
								Object[] values = row.getValues();

								setThreadID(String.valueOf(values[1]));

								// Column 4 holds the thread state. Latches are offered only when
								// it matches the localized waiting text, ignoring case.
								if (Messages
										.getMessage(
												"editor.thread.thread.state.waiting")
										.equalsIgnoreCase(
												String.valueOf(values[4]))) {
									viewLatchesAction.setEnabled(true);
								} else {
									viewLatchesAction.setEnabled(false);
								}

								// Records the site of the selected row alongside its thread id.
								setSiteId(item.getSiteID());
							}

						}

					}
				});
	}

	protected TimerTask createTask() {
		DetailTask detailTask = new DetailTask();
		return detailTask;
	}

	private class DetailTask extends BaseMonitorTimerTask {
		/**
		 * Loads the threads that match the current row filter conditions; the DAO is created once
		 * and reused on later runs.
		 */
		protected void getDatasFromServer() {
			if (performanceDao == null) {
				performanceDao = DaoFactory.getDao(IPerformanceDao.class);
			}
			datas = performanceDao.getThreads(rowFilterCondList,
					null,0L,0L);
		}
	}

	protected int getFormType() {
		return 8;
	}
	

}

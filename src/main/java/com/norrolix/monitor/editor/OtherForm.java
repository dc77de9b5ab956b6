/*
 * Shows either capture rows or pre-return history rows in the base form's table, choosing by the
 * type of the monitor object. A timer task created by createTask fetches rows through IOtherDao,
 * and the base class fills the table from them. For a Capture, the task also parses the first cell
 * of the first row as a state number and passes it to observers of its own observable. A selection
 * listener turns the copy, session and transaction actions on or off. It also stores the selected
 * row's site, session and transaction IDs on this form, which is the form given to those actions
 * when they are built.
 */
package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.action.StartCaptureAction;
import com.norrolix.monitor.action.ViewSessionAction;
import com.norrolix.monitor.action.ViewTransactionAction;
import com.norrolix.monitor.dao.IOtherDao;
import com.norrolix.monitor.model.Capture;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.model.PreReturn;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.table.SiteItem;
import com.norrolix.monitor.table.TimeComboContribution;

import java.util.Observable;
import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

/**
 * 监控对象是预处理或捕获内容的列表显示组件。
 *
 */
public class OtherForm extends BaseMonitorForm {
	private Action viewSessionAction;
	private Action viewTransactionAction;
	private Action startCaptureAction;

	/**
	 * Looked up again from DaoFactory on every fetch rather than cached.
	 */
	private IOtherDao otherDao;

	/**
	 * Filled from the selected row: sessionID from column 5 and trxID from column 2. Both stay
	 * null until a row that is not a SiteItem has been selected.
	 */
	private String sessionID;
	private String trxID;
/**
 * 构造器
 * @param parent
 * @param monitorObject
 */
	public OtherForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
	}
/**
 * 初始化组件
 */
	protected void initComp() {
		super.initComp();

		// Uses viewSessionAction and viewTransactionAction, so initActions must have created them
		// before the first selection event fires.
		contentTableViewer.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				// An empty selection always disables copy, but it disables the session and
				// transaction actions only in the PreReturn case, since only that toolbar shows
				// them.
				if (selection.isEmpty()) {
					copyAction.setEnabled(false);
					if (monitorObject instanceof PreReturn) {
						viewSessionAction.setEnabled(false);
						viewTransactionAction.setEnabled(false);
					}
				} else {
					DataItem item = (DataItem) selection.getFirstElement();
					// A SiteItem disables the session and transaction actions but leaves copy's
					// enabled state and the stored IDs as they were.
					if (item instanceof SiteItem) {
						viewSessionAction.setEnabled(false);
						viewTransactionAction.setEnabled(false);
					} else {
						copyAction.setEnabled(true);
						if (monitorObject instanceof PreReturn) {
							viewSessionAction.setEnabled(true);
							viewTransactionAction.setEnabled(true);
						}
						SQLRow row = item.getRow();
						Object[] values = row.getValues();
						setSiteId(item.getSiteID());
						// String.valueOf turns a null cell into "null" instead of throwing.
						// Trimming removes padding, so a cell of " 42 " is stored as "42".
						setSessionID(String.valueOf(values[5]).trim());
						setTrxID(String.valueOf(values[2]).trim());
					}
				}
			}
		});
	}
/**
 * 在该编辑器中不显示详细信息。
 */
	protected boolean showDetail() {
		return false;
	}
/**
 * 初始化相关活动
 */
	protected void initActions() {
		super.initActions();
		this.viewSessionAction = new ViewSessionAction(this);
		this.viewSessionAction.setEnabled(false);

		this.viewTransactionAction = new ViewTransactionAction(this);
		this.viewTransactionAction.setEnabled(false);

		this.startCaptureAction = new StartCaptureAction(this);
	}
/**
 * 获取工具栏中的各种活动。
 */
	protected IAction[] getActions() {
		// PreReturn toolbars get clearAction plus the session and transaction viewers. Every other
		// object gets startCaptureAction in that slot instead.
		if (monitorObject instanceof PreReturn)
			return new IAction[] { filterAction, selectColumnsAction, clearAction, new SeparatorAction(), new TimeComboContribution.TimeComboAction(), autoRefreshAction, refreshAction,
					new SeparatorAction(), viewSessionAction, viewTransactionAction, new SeparatorAction(), copyAction, new SeparatorAction(), saveToTXTAction,
					saveToXMLAction };
		else
			return new IAction[] { filterAction, selectColumnsAction, new SeparatorAction(), new TimeComboContribution.TimeComboAction(), autoRefreshAction, refreshAction,
					new SeparatorAction(), startCaptureAction, new SeparatorAction(), copyAction, new SeparatorAction(), saveToTXTAction, saveToXMLAction };
	}
/**
 * 获取当前编辑器标识号。
 */
	protected int getFormType() {
		// Capture maps to form type 4, and any other monitor object maps to 5.
		if (monitorObject instanceof Capture) {
			return 4;
		} else {
			return 5;
		}
	}

	public String getSessionID() {
		return this.sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getTrxID() {
		return this.trxID;
	}

	public void setTrxID(String trxID) {
		this.trxID = trxID;
	}

/**
 * 创建获取表中数据的任务。
 */
	protected TimerTask createTask() {
		// Each call builds a new task, and with it a new observable, so observers must be added to
		// the instance held by the running task.
		OtherTask otherTask = new OtherTask();
		return otherTask;
	}
/**
 * 获取表中数据的任务。
 *
 */
	private class OtherTask extends BaseMonitorForm.BaseMonitorTimerTask {
		private OtherForm.OtherTaskObservable observable = new OtherTaskObservable();

		private OtherTask() {
		}
/**
 * 从服务器端获取数据。
 */
		protected void getDatasFromServer() {
			// The same rowFilterCondList is passed to both queries, so the current filter applies
			// whichever data set is loaded.
			otherDao = DaoFactory.getDao(IOtherDao.class);
			if (monitorObject instanceof Capture) {
				datas = otherDao.getCapture(rowFilterCondList, null);
			} else {
				datas = otherDao.getPreReturnHistory(rowFilterCondList, null);
			}
		}

		protected void fillFrom() {
			super.fillFrom();

			// Runs after the base fill and only for a Capture with at least one row. Cell 0 of row
			// 0 must be a String holding an integer: "1" is sent to observers as Integer 1. A
			// non-numeric value throws NumberFormatException, and a non-String value throws
			// ClassCastException.
			if ((monitorObject instanceof Capture) && (datas != null) && (datas.size() > 0)) {
				SQLRow sqlRow = (SQLRow) datas.get(0);
				int state = Integer.parseInt((String) sqlRow.getValue(0));
 				
				// notifyObservers does nothing unless the changed flag is set first, so the order
				// of these two calls matters.
				observable.setChanged();
				observable.notifyObservers(Integer.valueOf(state));
			}
		}
	}
/**
 * 向观察者通知捕获状态变化的被观察对象。
 *
 */
	class OtherTaskObservable extends Observable {
		public OtherTaskObservable() {
		}
		/**
		 * Observable.setChanged is protected. Overriding it as public lets OtherTask, which is not
		 * a subclass, set the flag.
		 */
		public synchronized void setChanged() {
			super.setChanged();
		}
	}
}

package com.norrolix.monitor.editor;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.action.ViewDictCacheAction;
import com.norrolix.monitor.action.ViewDictCacheObjectAction;
import com.norrolix.monitor.action.ViewPerformanceGraphAction;
import com.norrolix.monitor.dao.IPerformanceDao;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.MonitorObject;
import com.norrolix.monitor.table.DataItem;
import com.norrolix.monitor.table.TimeComboContribution;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.TreeSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

/**
 * Memory pool monitor: one row per memory pool (memory counter of IPerformanceDao) with its used
 * and total size in KB and the used share; in MPP the pools of every site. The selected row
 * chooses the site of the dictionary cache and performance graph dialogs.
 */
public class MemoryForm extends BaseMonitorForm {

	private Action viewDictCacheAction;

	private Action viewDictCacheObjectAction;

	private Action viewPerformanceGraphAction;

	public MemoryForm(Composite parent, MonitorObject monitorObject) {
		super(parent, monitorObject);
	}

	/** The pool columns of Util's set 10; the selected row chooses the site of the dialogs. */
	@Override
	protected void initComp() {
		super.initComp();
		contentTableViewer.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if (!selection.isEmpty()) {
					setSiteId(((DataItem) selection.getFirstElement()).getSiteID());
				}
			}
		});
	}

	@Override
	protected int getFormType() {
		return 10;
	}

	@Override
	protected void initActions() {
		super.initActions();
		viewDictCacheAction = new ViewDictCacheAction(this);
		viewDictCacheObjectAction = new ViewDictCacheObjectAction(this);
		viewPerformanceGraphAction = new ViewPerformanceGraphAction(this);
	}

	@Override
	protected IAction[] getActions() {
		return new IAction[] { selectColumnsAction, new SeparatorAction(), new TimeComboContribution.TimeComboAction(),
				autoRefreshAction, refreshAction, new SeparatorAction(), viewDictCacheAction,
				viewDictCacheObjectAction, viewPerformanceGraphAction, new SeparatorAction(), copyAction,
				new SeparatorAction(), saveToTXTAction, saveToXMLAction };
	}

	@Override
	protected boolean showDetail() {
		return false;
	}

	@Override
	protected TimerTask createTask() {
		return new MemoryTask();
	}

	private class MemoryTask extends BaseMonitorTimerTask {
		/**
		 * Reads the memory counters with their values, of the connected site or, in MPP, of each
		 * site in site order.
		 */
		@Override
		protected void getDatasFromServer() {
			IPerformanceDao performanceDao = DaoFactory.getDao(IPerformanceDao.class);
			List<SQLRow> rows = new ArrayList<SQLRow>();
			if (session.isMpp()) {
				for (Long siteId : new TreeSet<Long>(siteMap.keySet())) {
					addRows(performanceDao, siteId, rows);
				}
			} else {
				addRows(performanceDao, null, rows);
			}
			datas = rows;
		}

		private void addRows(IPerformanceDao performanceDao, Long siteId, List<SQLRow> rows) {
			List<Counter> counters = performanceDao.getMemoryCounters(siteId);
			performanceDao.fillMemoryCounterValues(siteId, counters);
			for (Counter counter : counters) {
				double used = counter.getValue();
				double total = counter.getMaxValue();
				rows.add(new SQLRow(new Object[] { siteId, counter.getName(), Math.round(used), Math.round(total),
						total > 0 ? Math.round(used * 10000 / total) / 100.0 : null, counter.getDescription() }));
			}
		}
	}
}

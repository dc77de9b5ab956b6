/*
 * Narrows the rows of an open wait history dialog after the user confirms options in a
 * WaitingStatDialog. It reads the history dialog's row list once. For each chosen option, it
 * removes every listed row from that dialog's table viewer and adds back a top-N subset. For time
 * this is the first N rows in list order; for frequency it is the first N after sorting by repeat
 * count. If both options are chosen, both steps run in turn on the same list.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dialog.ViewWaitHistoryDialog;
import com.norrolix.monitor.dialog.WaitingStatDialog;
import com.norrolix.monitor.model.ObjectStat;
import com.norrolix.tool.action.ActionBase;

import org.eclipse.jface.dialogs.Dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 等待统计
 */
public class WaitingStatAction extends ActionBase {
	
	private ViewWaitHistoryDialog dlg;
	
	public WaitingStatAction(ViewWaitHistoryDialog dlg) {
		super(Messages.getMessage("action.waiting.stat.title"));
		this.dlg = dlg;
	}

	@Override
	public void run() {
		WaitingStatDialog waitingStatDialog = new WaitingStatDialog(dlg.getShell());
		if (waitingStatDialog.open() == Dialog.OK) {
			List<SQLRow> sqlRowList = dlg.getSqlRowList();
			if (waitingStatDialog.isShowTopTimeWait()) {
				int top = waitingStatDialog.getTopTimeWaitNum();
				// A negative N or an empty list returns from run() at once, which also skips the
				// frequency step. An N of 0 leaves the table empty.
				if (top < 0 || sqlRowList.size() == 0) {
					return;
				}
				SQLRow[] rows = null;
				if (sqlRowList.size() < top) {
					rows = new SQLRow[sqlRowList.size()];
					for (int i = 0; i < sqlRowList.size(); i++) {
						rows[i] = sqlRowList.get(i);
					}
				}
				else {
					rows = new SQLRow[top];
					for (int i = 0; i < top; i++) {
						rows[i] = sqlRowList.get(i);
					}
				}
				dlg.tableViewer.remove(sqlRowList.toArray(new SQLRow[0]));
				dlg.tableViewer.add(rows);
			}
			if (waitingStatDialog.isShowTopFreqWait()) {
				int top = waitingStatDialog.getTopFreqWaitNum();
				if (top < 0 || sqlRowList.size() == 0) {
					return;
				}
				Map<String, ObjectStat> map = new HashMap<String, ObjectStat>();
				List<String> temp = new ArrayList<String>();
				for (int i = 0; i < sqlRowList.size(); i++) {
					// Counts how many earlier rows share this row's second column value, so for
					// values A, B, A the counts are 1, 1, 2. The map key is the row index, so
					// every row gets its own entry.
					String waitObj = String.valueOf(sqlRowList.get(i).getValue(1));
					int count = 0;
					for (String str : temp) {
						if (str.equals(waitObj)) {
							count++;
						}
					}
					count++;
					map.put(String.valueOf(i), new ObjectStat(sqlRowList.get(i), count));
					temp.add(waitObj);
				}
				ObjectStat[] objectStats = map.values().toArray(new ObjectStat[map.size()]);
				// A null comparator makes Arrays.sort use ObjectStat's natural ordering.
				Arrays.sort(objectStats, null);
				SQLRow[] sqlRows = null;
				if (sqlRowList.size() < top) {
					sqlRows = new SQLRow[sqlRowList.size()];
					for (int i = 0; i < sqlRowList.size(); i++) {
						sqlRows[i] = (SQLRow)objectStats[i].getObject();
					}
				}
				else {
					sqlRows = new SQLRow[top];
					for (int i = 0; i < top; i++) {
						sqlRows[i] = (SQLRow)objectStats[i].getObject();
					}
				}
				dlg.tableViewer.remove(sqlRowList.toArray(new SQLRow[0]));
				dlg.tableViewer.add(sqlRows);
			}
		}
	}
	
}

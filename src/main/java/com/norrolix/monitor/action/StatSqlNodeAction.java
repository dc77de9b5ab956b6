/*
 * Statistics action for the SQL node history dialog. After the user confirms the statistics
 * dialog, it replaces the history dialog's table content with a top-N selection of that dialog's
 * rows. The time branch keeps the list's leading rows, while the frequency branch sorts a copy by
 * column 3, largest first.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dialog.SqlNodeStatDialog;
import com.norrolix.monitor.dialog.ViewSqlNodeHistoryDialog;
import com.norrolix.tool.action.ActionBase;

import org.eclipse.jface.dialogs.Dialog;

import java.util.List;

public class StatSqlNodeAction extends ActionBase{
	
	/**
	 * History dialog that parents the statistics dialog and whose row list and table viewer are
	 * read and rewritten.
	 */
	private ViewSqlNodeHistoryDialog dlg = null;

	public StatSqlNodeAction(ViewSqlNodeHistoryDialog dlg) {
		super(Messages.getMessage("action.sqlnode.statics.title"));

		this.dlg = dlg;
	}

	public void run() {
		SqlNodeStatDialog sqlNodeStatDialog = new SqlNodeStatDialog(dlg.getShell());
		if (sqlNodeStatDialog.open() == Dialog.OK) { //弹出SQL报文统计对话框

			List<SQLRow> sqlRowList = dlg.getSqlRowList();

			if (sqlNodeStatDialog.isShowTopTimeSqlNode()){  //选择TOP耗时SQL

				int top = sqlNodeStatDialog.getTopTimeSqlNodeNum();  //获取入口参数
				// A negative N or an empty list returns at once, which skips the frequency branch
				// too.
				if(top < 0 || sqlRowList.size() == 0) //合法性判断
					return;
				
				/**
				 * 从SQL报文列表里截取出耗时最长的N条数据显示，即默认SQL报文列表的数据是
				 * 按照执行时长降序排列的
				 */
				SQLRow[] top_time_sqlRow = null;
				if(sqlRowList.size() < top){ //实际SQL条目数小于要求显示的
					top_time_sqlRow = new SQLRow[sqlRowList.size()];
					for(int i = 0; i < sqlRowList.size(); i++)
						top_time_sqlRow[i] = sqlRowList.get(i);
				}else{
					top_time_sqlRow = new SQLRow[top]; //取前N条显示
					for(int i = 0; i < top; i++)
						top_time_sqlRow[i] = sqlRowList.get(i);
				}
					
				// Every listed row is removed before the subset is added, so only the subset stays
				// in the table.
				dlg.tableViewer.remove(sqlRowList.toArray(new SQLRow[0]));
				dlg.tableViewer.add(top_time_sqlRow);
			}
			if (sqlNodeStatDialog.isShowTopFreqSqlNode()){

				int top = sqlNodeStatDialog.getTopFreqSqlNodeNum();  //获取入口参数
				if(top < 0 || sqlRowList.size() == 0) //合法性判断
					return;
				
				SQLRow[] sqlRows = (SQLRow[])sqlRowList.toArray(new SQLRow[sqlRowList.size()]);
				SQLRow temp = null;
				// Bubble sort in descending order: column 3 values 5, 9, 2 end up as 9, 5, 2. Each
				// value must parse as a long, or NumberFormatException stops the action.
				for(int i = 0; i < sqlRows.length - 1; i++){
					for(int j = 0; j < sqlRows.length - 1 - i; j++){
						if(Long.parseLong(String.valueOf((Object) sqlRows[j].getValue(3))) < 
								Long.parseLong(String.valueOf((Object) sqlRows[j + 1].getValue(3)))){
							temp = sqlRows[j];
							sqlRows[j] = sqlRows[j + 1];
							sqlRows[j + 1] = temp;
						}
					}
				}
				
				SQLRow[] result = null;
				if(sqlRowList.size() < top){ //实际SQL条目数小于要求显示的
					result = new SQLRow[sqlRowList.size()];
					System.arraycopy(sqlRows, 0, result, 0, sqlRows.length);
				}else{
					result = new SQLRow[top]; //取前N条显示
					System.arraycopy(sqlRows, 0, result, 0, top);
				}

				dlg.tableViewer.remove(sqlRowList.toArray(new SQLRow[0]));
				dlg.tableViewer.add(result);
			}
		}
	}
}

/*
 * Opens the SQL statistics dialog and, after OK, fills the SQL form's table with a top-N subset of
 * the form's rows. The time branch keeps the leading N rows and relies on the list already being
 * ordered by execution time. The frequency branch ranks rows by how often their SQL text has
 * occurred. Both branches can run in one invocation, and the frequency branch runs second.
 */
package com.norrolix.monitor.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.dialog.SqlStatDialog;
import com.norrolix.monitor.editor.BaseMonitorForm;
import com.norrolix.monitor.editor.SqlForm;
import com.norrolix.monitor.model.ObjectStat;
import com.norrolix.monitor.resource.image.Images;

import org.eclipse.jface.dialogs.Dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatSqlAction extends BaseMonitorAction{

	public StatSqlAction(SqlForm sqlForm) {
		super(sqlForm, Messages.getMessage("action.sql.statics.title"));
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.SQLSTAT));
		setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.SQLSTAT_DISABLED));
	}

	public void doRun() {
		SqlStatDialog sqlStatDialog = new SqlStatDialog(view.getShell());
		if (sqlStatDialog.open() == Dialog.OK) { //弹出SQL报文统计对话框

			List<SQLRow> sqlRowList = ((SqlForm) view).getRowValues();

			if (sqlStatDialog.isShowTopTimeSql()){  //选择TOP耗时SQL

				int top = sqlStatDialog.getTopTimeSqlNum();  //获取入口参数
				// A negative N or an empty list ends the whole method here, so the frequency
				// branch below is skipped as well; an N of zero passes and yields an empty table.
				if(top < 0 || sqlRowList.size() == 0) //合法性判断
					return;
				
				/**
				 * 从SQL报文列表里截取出耗时最长的N条数据显示，即默认SQL报文列表的数据是
				 * 按照执行时长降序排列的
				 */
				SQLRow[] top_time_sqlRow = null;
				// N is capped at the list size: with 3 rows and N = 10 all 3 rows are shown, and
				// with 10 rows and N = 3 only the first 3 are shown.
				if(sqlRowList.size() < top){ //实际SQL条目数小于要求显示的
					top_time_sqlRow = new SQLRow[sqlRowList.size()];
					for(int i = 0; i < sqlRowList.size(); i++)
						top_time_sqlRow[i] = sqlRowList.get(i);
				}else{
					top_time_sqlRow = new SQLRow[top]; //取前N条显示
					for(int i = 0; i < top; i++)
						top_time_sqlRow[i] = sqlRowList.get(i);
				}
					
				((BaseMonitorForm) view).getContentTableViewer().setDatas(top_time_sqlRow);
			}
			if (sqlStatDialog.isShowTopFreqSql()){

				int top = sqlStatDialog.getTopFreqSqlNum();  //获取入口参数
				if(top < 0 || sqlRowList.size() == 0) //合法性判断
					return;
				
				Map<String, ObjectStat> map = new HashMap<String, ObjectStat>();
				List<String> temp = new ArrayList<String>();
				for(int i = 0; i < sqlRowList.size(); i++){
					// Column 4's value, as a string, is the key that occurrences are counted by.
					String sql = String.valueOf((Object) sqlRowList.get(i).getValue(4));
					int count = 0;
					for(String str : temp)
						if(str.equals(sql))
							count++;
					// count is the running occurrence of this text, including the current row:
					// texts A, B, A give counts 1, 1, 2.
					count += 1;
					// Keys are row indexes, so every row gets its own entry even when SQL texts
					// repeat.
					map.put(String.valueOf(i), new ObjectStat(sqlRowList.get(i), count)); //key从0开始，尽量避免相同数据
					temp.add(sql);
				}
				
				/**
				 * 取SQL语句执行频率较高的前N条显示
				 */
				ObjectStat[] objectStats = (ObjectStat[])map.values().toArray(new ObjectStat[map.size()]);
				// A null comparator sorts by ObjectStat's natural ordering, and that ordering
				// alone decides the frequency ranking.
				Arrays.sort(objectStats, null);
				
				SQLRow[] top_freq_sqlRow = null;
				if(sqlRowList.size() < top){ //实际SQL条目数小于要求显示的
					top_freq_sqlRow = new SQLRow[sqlRowList.size()];
					for(int i = 0; i < sqlRowList.size(); i++)
						top_freq_sqlRow[i] = (SQLRow)(objectStats[i].getObject());
				}else{
					top_freq_sqlRow = new SQLRow[top]; //取前N条显示
					for(int i = 0; i < top; i++)
						top_freq_sqlRow[i] = (SQLRow)(objectStats[i].getObject());
				}
				
				((BaseMonitorForm) view).getContentTableViewer().setDatas(top_freq_sqlRow);
			}
		}
	}
}

/*
 * Reads SQL execution history and plan-node statistics from the database's system views, and loads
 * a SQL log file into a user table that it then summarises. getSqlHistory builds a query joining
 * V$SQL_HISTORY with V$SESSION_HISTORY, adding optional paging, with filter and order fragments
 * from Util; getSqlsCount reuses it without paging. readFileByLines recreates the named table,
 * splits the file into entries that begin with a timestamp line, and hands each entry to
 * parseLogItem for insertion. getSQLFiles then groups that table's rows by SQL text, and dropTable
 * removes it; every table name passes through quoteIdentifier.
 */
package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.ISqlDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.model.SQLFile;
import com.norrolix.monitor.model.SqlFilter;
import com.norrolix.tool.Globals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class SqlDao extends BaseDao implements ISqlDao 
{
	@Override
	public List<SQLRow> getSqlHistory(List<FilterCond> filterCondList,
			SqlFilter sqlFilter, OrderByObject obj, long pageSize, long pageNum) 
	{
		// Reads 18 columns per row: column 9 (index 8) becomes a double divided by 1000, and every
		// other column becomes text through String.valueOf, so an SQL NULL is stored as the string
		// "null".
		ResultSetProcessor<List<SQLRow>> rsProcessor = new ResultSetProcessor<List<SQLRow>>() 
		{
			@Override
			public List<SQLRow> process(ResultSet rs) throws SQLException 
			{
				List<SQLRow> columnValues = new ArrayList<SQLRow>();
				
				String value;

				while (rs.next()) 
				{
					// Positions 1 to 18 are always read, so the select list built below must
					// supply at least 18 columns or getObject fails.
					SQLRow row = new SQLRow(18);
					
					for (int i = 0; i < 18; i++)
					{
						if (i == 8)
						{
							// A stored value of 2500 becomes 2.5 here.
							row.setValue(i, rs.getDouble(i + 1) / 1000);
						}
						else
						{
							value = String.valueOf(rs.getObject(i + 1));
							row.setValue(i, value);
						}
					}

					columnValues.add(row);
				}

				return columnValues;
			}
		};

		StringBuilder sql = new StringBuilder(128);
		
		// Paging emits the skipped-row count, then the page size: pageSize 20 and pageNum 3 give
		// "select top 40, 20". If either value is zero or negative, no limit is added, which
		// getSqlsCount relies on to count every row.
		if ((pageSize > 0) && (pageNum > 0))
		{
			sql.append("select top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize);
		}
		else
		{	
			sql.append("select ");
		}
		// The hint goes right after SELECT (or after the TOP clause) and before the first column.
		sql.append(getMppHint());
		
		// EP_SEQNO对应的列
		sql.append(" SF_GET_EP_SEQNO(A.rowid)");
		
		// The first selected column is the site number derived from A.rowid, so the ROWID entry is
		// skipped; each other column gets a leading comma. The index i still counts the skipped
		// entry, so entries at list position 15 or later are read from session history B and
		// earlier ones from A.
		List<ColumnInfo> columnInfos = Util.getColumnInfos(0);
		for (int i = 0; i < columnInfos.size(); i++)
		{
			ColumnInfo column = columnInfos.get(i);
			
			if (!"ROWID".equalsIgnoreCase(column.getColName()))
			{
				sql.append(",");
				if (i >= 15)
				{
					sql.append("B.").append(column.getColName());
				}
				else
				{
					sql.append("A.").append(column.getColName());
				}
			}
		}
		sql.append(" FROM SYS.V$SQL_HISTORY A,SYS.V$SESSION_HISTORY B ");
		
		sql.append(" WHERE A.Sess_seq=B.SESS_seq ");
		
		// The same aliases and the split at 15 are passed on, so each filter condition names the
		// same table that the select list uses for that column.
		String surfixSql = Util.getFilterSql(filterCondList, 0, new String[] {"A", "B"}, null, new int[] {15});
		sql.append(surfixSql);

		// 过滤当前SQL和其它应用产生的SQL
		if (sqlFilter != null)
		{
			// Each tool whose SQL is hidden adds a NOT LIKE on its prefix against A.Top_sql_text;
			// with a null sqlFilter, no tool SQL is excluded.
			if (!sqlFilter.isShowManagerSQL())
			{
				sql.append("  and A.Top_sql_text ").append(" not like '" + Globals.getToolPrefix(0) + "%'");
			}

			if (!sqlFilter.isShowMonitorSQL())
			{
				sql.append(" and A.Top_sql_text ").append(" not like '" + Globals.getToolPrefix(1) + "%'");
			}
			
			if (!sqlFilter.isShowAnalyerSQL())
			{
				sql.append("  and A.Top_sql_text ").append(" not like '" + Globals.getToolPrefix(3) + "%'");
			}
			
			if (!sqlFilter.isShowDtsSQL())
			{
				sql.append("  and A.Top_sql_text ").append(" not like '" + Globals.getToolPrefix(4) + "%'");
			}
		}
		
		if (obj != null)
		{
			sql.append(Util.getOrderSql(obj, 0, new String[] {"A","B"}, new int[] {15}));
		}
		else
		{
			// Without an explicit ordering, rows are grouped by site, with the slowest statement
			// first within each site.
			sql.append(" ORDER BY SF_GET_EP_SEQNO(A.rowid),A.Time_used DESC");
		}

		if (Constant.DEBUG) System.out.println("[sql]:" + sql.toString());
		return super.select(sql.toString(), rsProcessor);
	}
	
	@Override
	public List<SQLRow> getSqlNodeHistory(long execID, Long siteId) 
	{
		// Reads five columns per row; Time_used (index 4) is divided by 1000 and the rest are kept
		// as text.
		ResultSetProcessor<List<SQLRow>> rsProcessor = new ResultSetProcessor<List<SQLRow>>() 
		{
			@Override
			public List<SQLRow> process(ResultSet rs) throws SQLException 
			{
				List<SQLRow> columnValues = new ArrayList<SQLRow>();
				
				String value;

				while (rs.next()) 
				{
					SQLRow row = new SQLRow(5);
					
					for (int i = 0; i < 5; i++)
					{
						if (i == 4)
						{
							row.setValue(i, rs.getDouble(i + 1) / 1000);
						}
						else
						{
							value = String.valueOf(rs.getObject(i + 1));
							row.setValue(i, value);
						}
					}

					columnValues.add(row);
				}

				return columnValues;
			}
		};

		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT ");
		// The hint and the site predicates are added only when siteId is given. Both views are
		// then held to the same site, so the Type$ join cannot pair a node with a name row from
		// another site.
		if (siteId != null)
		{
			sql.append(getMppHint());
		}
		sql.append(" A.Type$,B.Name,B.Desc_content,A.N_enter,A.Time_used");
		sql.append(" FROM SYS.V$SQL_NODE_HISTORY A, SYS.V$SQL_NODE_NAME B");
		sql.append(" WHERE A.Type$ = B.Type$ AND");
		sql.append(" A.Exec_id =");
		// execID is a long, so it is appended as a plain number and needs no quoting.
		sql.append(execID);
		if (siteId != null)
		{
			sql.append(" and SF_GET_EP_SEQNO(A.rowid)=").append(siteId);
			sql.append(" and SF_GET_EP_SEQNO(B.rowid)=").append(siteId);
		}
		sql.append(" order by A.Time_used desc ;");

		if (Constant.DEBUG) System.out.println("[sql]:" + sql.toString());
		return super.select(sql.toString(), rsProcessor);
	}
	
	@Override
	public List<SQLRow> getCurSqlNode(long nodeID, Long siteId)
	{
		// Same processor and column layout as getSqlNodeHistory; the query differs only in
		// filtering on A.Node and adding no ORDER BY.
		ResultSetProcessor<List<SQLRow>> rsProcessor = new ResultSetProcessor<List<SQLRow>>() 
		{
			@Override
			public List<SQLRow> process(ResultSet rs) throws SQLException 
			{
				List<SQLRow> columnValues = new ArrayList<SQLRow>();
				
				String value;

				while (rs.next()) 
				{
					SQLRow row = new SQLRow(5);
					
					for (int i = 0; i < 5; i++)
					{
						if (i == 4)
						{
							row.setValue(i, rs.getDouble(i + 1) / 1000);
						}
						else
						{
							value = String.valueOf(rs.getObject(i + 1));
							row.setValue(i, value);
						}
					}

					columnValues.add(row);
				}

				return columnValues;
			}
		};

		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT ");
		
		if (siteId != null)
		{
			sql.append(getMppHint());
		}
		sql.append(" A.Type$,B.Name,B.Desc_content,A.N_enter,A.Time_used");
		sql.append(" FROM SYS.V$SQL_NODE_HISTORY A, SYS.V$SQL_NODE_NAME B");
		sql.append(" WHERE A.Type$ = B.Type$ AND");
		sql.append(" A.Node =");
		sql.append(nodeID);
		
		if (siteId != null)
		{
			sql.append(" and SF_GET_EP_SEQNO(A.rowid)=").append(siteId);
			sql.append(" and SF_GET_EP_SEQNO(B.rowid)=").append(siteId);
		}

		if (Constant.DEBUG) System.out.println("[sql]:" + sql.toString());
		return super.select(sql.toString(), rsProcessor);
	}
	
	/**
	 * Expects an entry shaped like "start (key:value key:value ...) [tag] sql text EXECTIME:
	 * n(ms)". If both markers are found, it inserts one row and returns 1; otherwise it returns 0
	 * and inserts nothing.
	 */
	private int parseLogItem(String logItem, String insertSql)
	{
		String exetime = null;
		logItem = StringUtil.trimToEmpty(logItem);
		
		if (logItem.indexOf("EXECTIME:") != -1 && logItem.indexOf("(ms)") != -1)
		{
			int idx1 = logItem.lastIndexOf("EXECTIME:"),idx2 = logItem.lastIndexOf("(ms)");
			
			// The last occurrences are used, so SQL text that itself contains "EXECTIME:" still
			// yields the final timing; idx1 > 0 rejects an entry that starts with the marker.
			if (idx1>0 && idx2>0 && idx2>idx1)
			{
				exetime = StringUtil.trimToEmpty(logItem.substring(idx1+"EXECTIME:".length(),idx2));
			}
		}
		
		if (exetime != null) {
			// The first '(' and ')' bound the key:value block, and the text before '(' is the
			// start time.
			int idx1 = logItem.indexOf('('),idx2 = logItem.indexOf(')');
			
			String starttime = StringUtil.trimToEmpty(logItem.substring(0,idx1));
			String sess = null;
			String trxid = null;
			String stmt = null;
			String appname = null;
			String ip = null;
			
			// idx2 + 2 skips the ')' and one following character; the SQL text runs up to the last
			// EXECTIME marker.
			String sqlstr = StringUtil.trimToEmpty(logItem.substring(idx2+2,logItem.lastIndexOf("EXECTIME:")));
			if (sqlstr.startsWith("[")) 
			{
				// A leading bracketed token is dropped up to its first space.
				sqlstr = sqlstr.substring(sqlstr.indexOf(" ")+1);
			}
			
			
			// Pairs are split on single spaces, and only pieces with exactly one ':' count, so a
			// value that contains ':' is ignored. An empty value or "NULL" leaves the field null.
			String[] infos = logItem.substring(idx1+1, idx2).split(" ");
			
			for (String info : infos){
				String[] tinfos = info.split(":");
				if (tinfos.length==2) {
					tinfos[0] = StringUtil.trimToEmpty(tinfos[0]);
					tinfos[1] = StringUtil.trimToEmpty(tinfos[1]);
					
					if (StringUtil.equalsIgnoreCase(tinfos[0],"sess")) {
						if (StringUtil.isNotEmpty(tinfos[1]) && !StringUtil.equalsIgnoreCase(tinfos[1],"NULL")) {
							sess = tinfos[1];
						}
					}
					else if (StringUtil.equalsIgnoreCase(tinfos[0],"trxid")) {
						if (StringUtil.isNotEmpty(tinfos[1]) && !StringUtil.equalsIgnoreCase(tinfos[1],"NULL")) {
							trxid = tinfos[1];
						}						
					}
					else if (StringUtil.equalsIgnoreCase(tinfos[0],"stmt")) {
						if (StringUtil.isNotEmpty(tinfos[1]) && !StringUtil.equalsIgnoreCase(tinfos[1],"NULL")) {
							stmt = tinfos[1];
						}						
					}
					else if (StringUtil.equalsIgnoreCase(tinfos[0],"appname")) {
						if (StringUtil.isNotEmpty(tinfos[1]) && !StringUtil.equalsIgnoreCase(tinfos[1],"NULL")) {
							appname = tinfos[1];
						}						
					}
					else if (StringUtil.equalsIgnoreCase(tinfos[0],"ip")) {
						if (StringUtil.isNotEmpty(tinfos[1]) && !StringUtil.equalsIgnoreCase(tinfos[1],"NULL")) {
							ip = tinfos[1];
						}						
					}
				}
			}
			
			// The parameter order matches the insert column list; exetime is passed as text into
			// the float column.
			super.update(insertSql,new String[]{starttime, sess, trxid, stmt, appname, ip, sqlstr, exetime});
			
			return 1;
		}
		return 0;
	}
	
	@Override
	public int readFileByLines(String fileName, String tableName)
	{
		// If a user table with this name exists, it is dropped and created again, so each load
		// starts from an empty table.
		String sql = "select 1 from sysobjects where type$ = 'SCHOBJ'and subtype$ = 'UTAB'  and name = ?;";
		SQLTable sqlTable = super.select(sql, new Object[]{tableName});
		
		if (sqlTable.getRowCount() > 0) {
			String dropSql = new StringBuilder("DROP TABLE ").append(quoteIdentifier(tableName)).toString();
			super.execute(dropSql);
		}
		
		String createSql = new StringBuilder("create table ").append(quoteIdentifier(tableName)).append("(starttime varchar(30),sess varchar(200),trx varchar(200),stmt varchar(200),appname varchar(200),ip varchar(200),sqlstr text,exetime float);").toString();
		super.execute(createSql);
		
		String insertSql = new StringBuilder("insert into ").append(quoteIdentifier(tableName)).append("(starttime, sess, trx, stmt, appname, ip, sqlstr, exetime) values(?,?,?,?,?,?,?,?)").toString();
		
		int ret = 0;
		File file = new File(fileName);
		BufferedReader br = null;
		InputStreamReader isr = null;

		try
		{
			EncodingDetector detector = new EncodingDetector();				
			
			// The detected encoding is used as an index into Encoding.javaname to pick the
			// reader's charset.
			isr = new InputStreamReader(new FileInputStream(file), Encoding.javaname[detector.detectEncoding(file, 10000)]);
			br = new BufferedReader(isr);

			String line = null;
			
			/** 标识是否开始保存控制信息 */
			boolean start = false;
			String logItem = null;

			while ((line = br.readLine()) != null)
			{
				if (StringUtil.isNotEmpty(line)) {
					int idx = line.indexOf('(');
					
					// 以时间开头的行是新日志项的开始
					if (idx > 0 && DateUtil.parse(line.substring(0,idx-1), "yyyy-MM-dd HH:mm:ss") != null) {
						if (StringUtil.isNotEmpty(logItem)) {
							ret += parseLogItem(logItem, insertSql);
						}

						start = true;
						logItem = line;
					}
					else if (start) {
						logItem = logItem + StringUtil.LINE_SEPARATOR + line;
					}
					
				}
				else if (start) {
					// Blank lines inside an entry are kept, so multi-line SQL text stays intact.
					logItem = logItem + StringUtil.LINE_SEPARATOR + line;
				}

			}
			
			// The last entry has no following timestamp line to flush it, so it is parsed here.
			if (StringUtil.isNotEmpty(logItem)) {
				ret += parseLogItem(logItem, insertSql); 
			}
		}
		catch (Throwable e)
		{
			// A file that cannot be read or an entry that cannot be parsed or inserted fails the
			// whole load; the caller drops the half-filled table.
			throw new DataAccessException(e.getMessage(), e);
		}
		finally
		{

			MiscUtil.close(isr);
			MiscUtil.close(br);
			br = null;
			isr = null;
			try
			{
				System.gc();
			}
			catch (Throwable e1) {}
		}

		// Counts only the entries that had an exec time and were inserted.
		return ret;
	}

	@Override
	public List<SQLFile> getSQLFiles(String tableName, int exeTime, String content) {
		// The inner query keeps rows at or above exeTime, optionally filtered by content. The
		// middle query groups rows by the first 4000 characters of the SQL and numbers each group
		// by time, slowest first. The outer query keeps row 1 of each group. For example, runs of
		// the same text taking 5, 7 and 12 give one row from the 12 ms run, with max 12, min 5,
		// avg ceiling(8) = 8 and count 3.
		StringBuilder sql = new StringBuilder(128);
		sql.append("select starttime, sess, trx, stmt, appname, ip, s, max_tim, min_tim, CEILING(avg_tim), cnt from ");
		sql.append("(");
		sql.append("select starttime, sess, trx, stmt, appname, ip, s, ");
		sql.append("max(tim)over(partition by sub) max_tim, ");
		sql.append("min(tim)over(partition by sub) min_tim, ");
		sql.append("avg(tim)over(partition by sub) avg_tim, ");
		sql.append("count(1)over(partition by sub) cnt, row_number()over(partition by sub order by tim desc) r ");
		sql.append("from ");
		sql.append("(");
		sql.append("select /*+LKUP_CPU(5000)*/ starttime, sess, trx, stmt, appname, ip, sqlstr s, exetime tim, substrclb(sqlstr, 1, 4000) sub from ");
		sql.append(quoteIdentifier(tableName));
		if (StringUtil.isNotEmpty(content)) {
			sql.append(" where exetime >= ? and sqlstr like ?");
		}
		else {
			sql.append(" where exetime >= ?");
		}
		sql.append(")");
		sql.append(") ");
		sql.append("where r = 1 order by max_tim desc;");
		
		ResultSetProcessor<List<SQLFile>> rsProcessor = new ResultSetProcessor<List<SQLFile>>(){
			@Override
			public List<SQLFile> process(ResultSet rs) throws SQLException {
				List<SQLFile> sqlFiles = new ArrayList<SQLFile>();
				
				// The id is only the row's position in this result, starting at "0".
				int i=0;
				while (rs.next()) {
					SQLFile sqlFile = new SQLFile();
					sqlFile.setId(i++ +"");
					sqlFile.setStartTime(rs.getString(1));
					sqlFile.setSess(rs.getString(2));
					sqlFile.setTrxid(rs.getString(3));
					sqlFile.setStmt(rs.getString(4));
					sqlFile.setAppname(rs.getString(5));
					sqlFile.setIp(rs.getString(6));
					sqlFile.setSqlStr(rs.getString(7));
					sqlFile.setMaxTime(rs.getFloat(8));
					sqlFile.setMinTime(rs.getFloat(9));
					sqlFile.setAvgTime(rs.getFloat(10));
					sqlFile.setCount(rs.getInt(11));
					
					sqlFiles.add(sqlFile);
				}
				return sqlFiles;							
			}
			
		};
		
		if (StringUtil.isNotEmpty(content)) {
			// content is wrapped in '%' for a substring match; any '%' or '_' it contains also act
			// as wildcards.
			return super.select(sql.toString(), new Object[]{exeTime,"%"+content+"%"}, rsProcessor);
		}
		else
		{
			return super.select(sql.toString(), new Object[]{exeTime}, rsProcessor);
		}		
	}

	@Override
	public void dropTable(String tableName) {	
		StringBuilder sql = new StringBuilder(128);
		sql.append(new StringBuilder("drop table ").append(quoteIdentifier(tableName)).toString());
		super.execute(sql.toString());
	}
	
	private static String quoteIdentifier(String name)
	{
		// Wraps the name in double quotes and doubles any embedded quote, so a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	
	@Override
	public long getSqlsCount(List<FilterCond> rowFilterCondList)
	{
		// Runs the full unpaged history query and counts the returned rows, with no tool-SQL
		// filter and no ordering applied.
		return getSqlHistory(rowFilterCondList, null, null, 0, 0).size();
	}

}

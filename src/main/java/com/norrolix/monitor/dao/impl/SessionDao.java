/*
 * Reads session data from the database's system views and turns each result set into a list of
 * SQLRow through anonymous ResultSetProcessor instances handed to the inherited select.
 * getSessions picks a column layout from the server version held in the current session context.
 * It builds its SQL from that layout's ColumnInfo list, and its processor walks the same list in
 * the same order, so SQL text and row decoding must change together. getSessionsCount reuses
 * getSessions with paging off, and session close and cancel go through stored procedures via
 * update.
 */
package com.norrolix.monitor.dao.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.ISessionDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class SessionDao extends BaseDao implements ISessionDao {

    @Override
    public List<SQLRow> getSessions(List<FilterCond> filterCondList,OrderByObject obj,long pageSize,long pageNum)
    {
    	setDatabaseInfo();
    	 String version = ((Database) SessionContext.currentSession().get("DATABASE")).getServerVersion();
         long dbsvnNum = StringUtil.parseDBSvnNumber(version);
         // The layout code starts at 1 and is replaced in order: a build number of at least 75656
         // gives 1001, then a passing versionSupport check gives 1002 even if the first test also
         // passed. The separator and alias arrays chosen here go together to both getFilterSql and
         // getOrderSql.
         int columnType = 1;
    	 int[] seperates=new int[]{26};
    	 String[] aliases = new String[]{"A", "B"};
    	 if(dbsvnNum>=75656L)
    	 {
    		  columnType = 1001;
    		  seperates=new int[]{26,28};
    		  aliases = new String[]{"A", "B","A"};
    	 }
         if(StringUtil.versionSupport(version, 8, 122565L)){
         	 columnType = 1002;
    		 seperates=new int[]{26,28};
    		 aliases = new String[]{"A", "B","A"};
         }

        List<ColumnInfo> columnInfos = Util.getColumnInfos(columnType);
        final int columnSize = columnInfos.size();

        ResultSetProcessor<List<SQLRow>> rsProcessor = new ResultSetProcessor<List<SQLRow>>(){
            @Override
            public List<SQLRow> process(ResultSet rs) throws SQLException {

                List<SQLRow> columnValues = new ArrayList<SQLRow>();

                ColumnInfo column = null;

                // i counts only version-supported columns, so result position i+1 never points at
                // a column the SQL left out. The SQL drops ROWID but starts with
                // SF_GET_EP_SEQNO(A.rowid), so that leading value fills the ROWID entry's slot
                // when ROWID is the first supported entry.
                int i=-1;
                while (rs.next()) {
                    SQLRow row = new SQLRow(columnSize);
                    i=-1;
                    for (int col = 0; col < columnSize; col++) {
                        column = columnInfos.get(col);
                        // Unsupported columns still get a null cell, so every row has columnSize
                        // cells and cell indexes match layout indexes.
                        if (!column.isVersionSupport()) {
                            row.setValue(col, null);
                        } else {
                            i++;
                            if (column.getColName().equals("PROTOCOL_TYPE")){
                                // Only code 1 is mapped, to "TCP"; for any other code nothing is
                                // written into this cell.
                                if(rs.getInt(i+1)==1)
                                    row.setValue(col, "TCP");
                            }
                            else if (column.getColName().equals("CONN_TYPE")){
                                // The text is trimmed before comparing; HOMOGENEOUS becomes a
                                // localized label and any other value becomes an empty string.
                                if(rs.getString(i+1).trim().equals("HOMOGENEOUS"))
                                    row.setValue(col, Messages.getMessage("session.type.homogeneous"));
                                else
                                    row.setValue(col, "");
                            } else if(column.getColName().equals("PORT_TYPE")){
                                // Code 2 maps to the TCP message and code 13 to the UDP message;
                                // any other code, such as 0, maps to the closed message.
                                if(rs.getInt(i+1)==2)
                                    row.setValue(col, Messages.getMessage("session.type.port_type_tcp"));
                                else if(rs.getInt(i+1)==13)
                                    row.setValue(col, Messages.getMessage("session.type.port_type_udp"));
                                else
                                    row.setValue(col, Messages.getMessage("session.type.port_type_closed"));
                            }

                            else{
                                Object value = rs.getObject(i+1);
                                row.setValue(col, value);
                            }
                        }
                    }
                    // Conditions on column 25 are applied here in Java, after decoding, because
                    // getFilterSql is told to leave that column out of the WHERE clause.
                    if (filterCondList == null || filterCondList.size()<=0){
                    	columnValues.add(row);
                    }else{
                        boolean add = true;
                        // A row is kept only if no column-25 condition rejects it, and the first
                        // rejection stops the loop. Opt 1 keeps equal text, 8 keeps unequal text,
                        // 4 keeps text containing the value and 5 keeps text not containing it;
                        // other opt codes reject nothing. For example, opt 4 with "abc" keeps a
                        // row whose column-25 text is "xabcx".
                        for(FilterCond filterCond : filterCondList){
                            int colNo = filterCond.getColNo();
                            // column 25 is excluded from the SQL filter and checked here on the fetched rows
                            if(colNo == 25){
                                // colNo indexes the decoded row, which is valid because the row's
                                // cells follow the layout order.
                                if(filterCond.getOpt() == 8 && row.getValue(colNo).toString().equals(filterCond.getValue())){
                                	add = false;
                                    break;
                                }else if (filterCond.getOpt() == 1 && !row.getValue(colNo).toString().equals(filterCond.getValue())){
                                	add = false;
                                    break;
                                }else if(filterCond.getOpt() == 5 && row.getValue(colNo).toString().contains(filterCond.getValue())){
                                    add = false;
                                    break;
                                }else if(filterCond.getOpt() == 4 && !row.getValue(colNo).toString().contains(filterCond.getValue())){
                                	add = false;
                                    break;
                                }
                            }
                        }
                        if(add)
                        	columnValues.add(row);
                    }
                }
                return columnValues;
            }
        };

        StringBuilder sql = new StringBuilder(128);
        // With both values positive, the clause is "top offset, count". For example, pageSize 20
        // and pageNum 3 give "select top 40, 20", which skips 40 rows. A zero or negative value in
        // either omits the clause and returns every row.
        if(pageSize>0&&pageNum>0)
            sql.append("select top ").append(pageSize*(pageNum-1)).append(", ").append(pageSize);
        else
             sql.append("select ");
         sql.append(super.getMppHint());
         sql.append(" SF_GET_EP_SEQNO(A.rowid)");
        for(int i=0;i<columnSize;i++)
        {
        	ColumnInfo column = columnInfos.get(i);
        	// ROWID is skipped because the leading SF_GET_EP_SEQNO expression already occupies its
        	// position. Unsupported columns are skipped just as the processor skips them.
        	if("ROWID".equalsIgnoreCase(column.getColName())||!column.isVersionSupport())
        		continue;
        	sql.append(",");
        	// PROTOCOL_TYPE and IP_ADDR are read from V$CONNECT (alias B); every other column is
        	// read from V$SESSIONS (alias A).
        	if("PROTOCOL_TYPE".equals(column.getColName())||"IP_ADDR".equals(column.getColName()))
        		sql.append("B."+column.getColName());
        	else
        		sql.append("A."+column.getColName());	
        }
        sql.append( " FROM SYS.V$SESSIONS A ," );
      
        sql.append("SYS.V$CONNECT B where A.Sess_id= B.SADDR " );
        // The int array {25} names the layout column to keep out of the SQL filter, which matches
        // the Java check in the processor.
        String surfixSql = Util.getFilterSql(filterCondList,columnType, aliases, new int[]{25},seperates);
        
        
        sql.append(surfixSql);
        // Without an explicit order, rows are sorted by site number and then by session id.
        if(obj !=null)
        	 sql.append(Util.getOrderSql(obj, columnType, aliases, seperates));
        else
        	 sql.append(" ORDER BY SF_GET_EP_SEQNO(A.rowid),A.Sess_id");
        if(Constant.DEBUG){
            System.out.println("[sql]:"+sql.toString());
        }
        return (List<SQLRow>)super.select(sql.toString(), rsProcessor);
    }

    @Override
    public List<SQLRow> getSession_history(List<FilterCond> filterCondList,OrderByObject obj)
    {
        // The history query has a fixed 16-column shape: the site number first, then the 15 quoted
        // names, so CONN_TYPE is cell 15.
        ResultSetProcessor<List<SQLRow>> rsProcessor = new ResultSetProcessor<List<SQLRow>>(){
            @Override
            public List<SQLRow> process(ResultSet rs) throws SQLException {

                List<SQLRow> columnValues = new ArrayList<SQLRow>();
                while (rs.next()) {
                    SQLRow row = new SQLRow(16);
                    for (int i = 0; i <16; i++) {
                    	// CONN_TYPE gets the same HOMOGENEOUS translation as in getSessions.
                    	if(i==15)
                    	{
                    		if(rs.getString(i + 1).trim().equals("HOMOGENEOUS"))
                                row.setValue(i, Messages.getMessage("session.type.homogeneous"));
                            else
                                row.setValue(i, "");
                    	}
                    	else
                    	{
                    		 Object value = rs.getObject(i + 1);
                             	  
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
        sql.append(super.getMppHint());
        sql.append(" SF_GET_EP_SEQNO(rowid),");
        sql.append("\"SESS_ID\",\"CURR_SCH\",\"USER_NAME\",\"CREATE_TIME\",\"CLNT_TYPE\",\"TIME_ZONE\",\"RDONLY\",\"DDL_AUTOCMT\",\"RS_FOR_QRY\",\"CHK_NET\",\"CLNT_HOST\",\"APPNAME\",\"CLNT_IP\",\"OSNAME\",\"CONN_TYPE\" FROM SYS.V$SESSION_HISTORY");
        if(Constant.DEBUG){
            System.out.println("[sql]:"+sql.toString());
        }
        return (List<SQLRow>)super.select(sql.toString(), rsProcessor);
    }

    @Override
    public List<SQLRow> getStmts(long sessionID,Long siteId)
    {
        // String.valueOf turns every one of the 17 values into text, so an SQL NULL arrives as the
        // string "null".
        ResultSetProcessor<List<SQLRow>> rsProcessor = new ResultSetProcessor<List<SQLRow>>(){
            @Override
            public List<SQLRow> process(ResultSet rs) throws SQLException {

                List<SQLRow> columnValues = new ArrayList<SQLRow>();
                while (rs.next()) {
                    SQLRow row = new SQLRow(17);
                    for (int i = 0; i <17; i++) {
                            String value ;
                            value = String.valueOf(rs.getObject(i + 1));
                        row.setValue(i, value);
                    }
                    columnValues.add(row);
                }
                return columnValues;
            }
        };


        StringBuilder sql = new StringBuilder(128);
        sql.append("select ");
        // The hint here, and the site condition below, are added only when siteId is given.
        // Without siteId, statements are returned for the session id on every site.
        if(siteId!=null){
            sql.append(super.getMppHint());
        }
        sql.append(" STMT_ID,SQL_TEXT,TYPE$,EXEC_DIRECT,PLN,DML_RCNT,REQ_RCNT,BATCH_FLAG,N_PARA_ROWS,NTH_PARA_ROW,CUR_PARA_OFF,PARA_BUF,CURSOR_FORWARD_ONLY,CURSOR_NAME,CURSOR_KEEP_NAME,CURSOR_REF_ID,CURSOR_REF_SEQNO");
        sql.append(" from SYS.V$STMTS WHERE SESS_ID = ");
        // sessionID is a long, so it is appended as plain digits.
        sql.append(sessionID);
        if(siteId!=null)
            sql.append(" and SF_GET_EP_SEQNO(rowid)="+siteId);
        sql.append(";");
        if(Constant.DEBUG){
            System.out.println("[sql]:"+sql.toString());
        }
        return (List<SQLRow>)super.select(sql.toString(), rsProcessor);
    }

    @Override
    public List<SQLRow> getSessionStat(long sessionID,Long siteId)
    {
        List<ColumnInfo> columnInfos;
        columnInfos = Util.getColumnInfos(53);
        final int columnSize = columnInfos.size();

        // The result is transposed. Each fetched row yields one two-cell row per layout column,
        // holding the display name and the value as text. For example, a layout of 30 columns and
        // one matching row gives 30 SQLRows.
        ResultSetProcessor<List<SQLRow>> rsProcessor = new ResultSetProcessor<List<SQLRow>>(){
            @Override
            public List<SQLRow> process(ResultSet rs) throws SQLException {

                List<SQLRow> columnValues = new ArrayList<SQLRow>();
                while (rs.next()) {
                    for (int i = 0; i <  columnSize; i++) {
                        ColumnInfo column = columnInfos.get(i);
                        SQLRow row = new SQLRow(2);
                        row.setValue(0, column.getDisplayName());
                        String value ;
                        value = String.valueOf(rs.getObject(i + 1));

                        row.setValue(1,  value);
                        columnValues.add(row);
                    }

                }
                return columnValues;
            }
        };


        StringBuilder sql = new StringBuilder(128);
        sql.append("select ");
        if(siteId!=null){
            sql.append(super.getMppHint());
            sql.append(" ");
        }
        // The column names are joined with commas, and the index check keeps a comma off the last
        // name.
        for(int i=0;i<columnSize;i++)
        {
            ColumnInfo column = columnInfos.get(i);
            sql.append(column.getColName());
            if(i!=columnSize-1)
                sql.append(",");
        }
        sql.append(" from SYS.V$SESSION_STAT WHERE SESSID = ");
        sql.append(sessionID);
        if(siteId!=null)
            sql.append(" and SF_GET_EP_SEQNO(rowid)="+siteId);
        sql.append(";");
        if(Constant.DEBUG){
            System.out.println("[sql]:"+sql.toString());
        }
        return (List<SQLRow>)super.select(sql.toString(), rsProcessor);
    }
    
    @Override
    public long getSessionsCount(List<FilterCond> rowFilterCondList) {
        // The count is the size of the unpaged list, so it includes the column-25 filtering done
        // in Java; it loads every matching row to count them.
        return getSessions(rowFilterCondList, null, 0, 0).size();
    }

    @Override
    public void closeSession(long sessionId) {
        // The session id is bound as a parameter of the close-session procedure.
        update("sp_close_session(?);", new Object[]{sessionId} );
    }

    @Override
    public void cancelSession(long sessionId) {
        // This calls the cancel procedure with the same bound session id, so the session is not
        // closed.
        update("sp_cancel_session_operation(?);", new Object[]{sessionId} );
    }

}

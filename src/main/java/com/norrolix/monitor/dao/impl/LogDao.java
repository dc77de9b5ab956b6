/*
 * Reads the SYS.V$RLOGFILE, SYS.V$RLOG and SYS.V$RLOGBUF views and returns every row as an SQLRow,
 * with no paging. Each method builds a select list of SF_GET_EP_SEQNO followed by the metadata
 * columns from Util.getColumnInfos, leaving out ROWID. It then appends Util filter and order text
 * and runs the SQL through BaseDao.select with its own row processor. The processors convert byte
 * counts to megabytes, compute a usage percentage, or apply conditions in Java against the
 * converted values.
 */
package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.ILogDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@Service
public class LogDao extends BaseDao implements ILogDao {

    /**
     * Returns log-file rows with 7 values each from metadata set 12; filtering and ordering are
     * done entirely in SQL.
     */
    @Override
    public List<SQLRow> getLogFile(final List<FilterCond> filterCondList, OrderByObject obj) {
        // 处理结果集
        ResultSetProcessor<List<SQLRow>> rsProcessor = new ResultSetProcessor<List<SQLRow>>() {
            @Override
            public List<SQLRow> process(ResultSet rs) throws SQLException {
                List<SQLRow> columnValues = new ArrayList<SQLRow>();
                while (rs.next()) {
                    SQLRow row = new SQLRow(7);
                    for (int i = 0; i < 7; i++) {
                        String value = String.valueOf(rs.getObject((i + 1)));
                        // Result column 7, row index 6, is divided by 1024 twice and stored as a
                        // double rather than text: 268435456 becomes 256.0.
                        if (i == 6) {
                            double size = rs.getDouble(i + 1) / 1024.00 / 1024.00;
                            row.setValue(i, size);
                        } else
                            row.setValue(i, value);
                    }
                    columnValues.add(row);
                }
                return columnValues;
            }
        };

        // 构造执行SQL
        StringBuilder sql = new StringBuilder(128);

        sql.append("SELECT ");
        sql.append(getMppHint());
        sql.append(" SF_GET_EP_SEQNO(rowid)");
        List<ColumnInfo> columnInfos = Util.getColumnInfos(12);
        for (ColumnInfo column : columnInfos) {
            //过滤ROWID
            if ("ROWID".equalsIgnoreCase(column.getColName())) {
                continue;
            }
            sql.append(",");
            sql.append(column.getColName());
        }
        sql.append(" FROM SYS.V$RLOGFILE ");
        sql.append("\r\n WHERE 100>99 ");
        //查询条件sql
        String surfixSql = Util.getFilterSql(filterCondList, 12, null, null, null);
        sql.append(surfixSql);
        //处理排序
        if (obj != null) {
            sql.append(Util.getOrderSql(obj, 12, null, null));
        } else {
            sql.append(" ORDER BY SF_GET_EP_SEQNO(rowid),\"GROUP_ID\"");
        }
        // 调试状态下输出访问的SQL
        if (Constant.DEBUG) {
            System.out.println("[sql]:" + sql.toString());
        }
        return super.select(sql.toString(), rsProcessor);
    }

    /**
     * Returns log rows with 18 values each from metadata set 16. Conditions on columns 1 and 2 are
     * checked in Java after those columns are converted to megabyte text.
     */
    @Override
    public List<SQLRow> getRLog(final List<FilterCond> filterCondList, OrderByObject obj) {
        ResultSetProcessor<List<SQLRow>> rsProcessor = new ResultSetProcessor<List<SQLRow>>() {
            @Override
            public List<SQLRow> process(ResultSet rs) throws SQLException {
                List<SQLRow> columnValues = new ArrayList<SQLRow>();
                while (rs.next()) {
                    SQLRow row = new SQLRow(18);
                    // The pattern keeps at most three decimals and drops trailing zeros, so
                    // 1572864 bytes becomes 1.5.
                    DecimalFormat valueFormater = new DecimalFormat("###.###");
                    for (int i = 0; i < 18; i++) {
                        // A NULL column becomes an empty string here, whereas getLogFile stores
                        // the text that String.valueOf gives for null.
                        String value = "";
                        Object object = rs.getObject(i + 1);
                        if (object != null) {
                            value = String.valueOf(object);
                        }
                        // Row indexes 1 and 2 hold byte counts, stored as formatted megabyte text
                        // rather than the raw value.
                        if (i == 1 || i == 2) {
                            String size = valueFormater.format(rs.getDouble(i + 1) / 1024.00 / 1024.00);
                            row.setValue(i, size);
                        } else {
                            row.setValue(i, value);
                        }
                    }
                    // A condition on column 1 or 2 compares the formatted megabyte text with the
                    // filter value. Opt 1 skips rows that differ, opt 8 skips rows that match, and
                    // the first skip ends the loop. Conditions on other columns are not checked
                    // here, and the same columns 1 and 2 are passed to getFilterSql.
                    boolean skip = false;
                    //过滤
                    if (filterCondList != null) {
                        for (FilterCond cond : filterCondList) {
                            if (cond.getColNo() == 1 || cond.getColNo() == 2) {
                                if (cond.getOpt() == 1 && !row.getValue(cond.getColNo()).equals(cond.getValue())) {
                                    skip = true;
                                    break;
                                } else if (cond.getOpt() == 8 && row.getValue(cond.getColNo()).equals(cond.getValue())) {
                                    skip = true;
                                    break;
                                } else {
                                    skip = false;
                                }
                            }

                        }
                    }
                    if (!skip) {
                        columnValues.add(row);
                    }
                }
                return columnValues;
            }
        };

        // 构造执行SQL
        StringBuilder sql = new StringBuilder(128);

        sql.append("SELECT ");
        sql.append(getMppHint());
        sql.append(" SF_GET_EP_SEQNO(rowid)");
        //获得显示列的Meta数据
        List<ColumnInfo> columnInfos = Util.getColumnInfos(16);
        for (ColumnInfo column : columnInfos) {
            //过滤ROWID
            if ("ROWID".equalsIgnoreCase(column.getColName())) {
                continue;
            }
            sql.append(",");
            sql.append(column.getColName());
        }
        sql.append(" FROM SYS.V$RLOG");
        sql.append("\r\n WHERE 100>99 ");
        //查询条件sql
        String surfixSql = Util.getFilterSql(filterCondList, 16, null, new int[] { 1, 2 }, null);
        sql.append(surfixSql);
        if (obj != null) {
            sql.append(Util.getOrderSql(obj, 16, null, null));
        }
        else {
            sql.append(" ORDER BY SF_GET_EP_SEQNO(rowid),CKPT_LSN");
        }


        // 调试状态下输出访问的SQL
        if (Constant.DEBUG) {
            System.out.println("[sql]:" + sql.toString());
        }
        return super.select(sql.toString(), rsProcessor);
    }

    /**
     * Returns log-buffer rows holding five raw column objects plus a computed usage percentage at
     * row index 5.
     */
    @Override
    public List<SQLRow> getLogBuffer(final List<FilterCond> filterCondList, OrderByObject obj) {
        // 处理结果集
        ResultSetProcessor<List<SQLRow>> rsProcessor = new ResultSetProcessor<List<SQLRow>>() {
            @Override
            public List<SQLRow> process(ResultSet rs) throws SQLException {
                List<SQLRow> columnValues = new ArrayList<SQLRow>();
                while (rs.next()) {
                    SQLRow row = new SQLRow(6);
                    // Values are stored as the JDBC objects, not text, and result column 1 is the
                    // SF_GET_EP_SEQNO value.
                    for (int i = 0; i < 5; i++) {
                        row.setValue(i, rs.getObject(i + 1));
                    }
                    // Result columns 4 and 5, row indexes 3 and 4, give total and current. The
                    // share cur/total*100 is formatted with up to three decimals, so total 8 and
                    // cur 2 give 25%, and a total of 0 gives 0% instead of dividing by zero.
                    double total = rs.getDouble(4);
                    double cur = rs.getDouble(5);
                    String text = "";
                    DecimalFormat valueFormater = new DecimalFormat("###.###");
                    if (total == 0) {
                        text = "0%";
                    }
                    else {
                        text = valueFormater.format((double) cur / total * 100) + "%";
                    }
                    row.setValue(5, text);
                    columnValues.add(row);
                }
                return columnValues;
            }
        };

        // 构造执行SQL
        StringBuilder sql = new StringBuilder(128);
        sql.append("SELECT ").append(getMppHint()).append(" SF_GET_EP_SEQNO(rowid)");
        List<ColumnInfo> columnInfos = Util.getColumnInfos(13);
        // Besides ROWID, entries named used in any case are left out of the select list, and the
        // processor computes the sixth row value itself.
        for (ColumnInfo column : columnInfos) {
            //过滤ROWID
            if ("ROWID".equalsIgnoreCase(column.getColName()) || "used".equalsIgnoreCase(column.getColName())) {
                continue;
            }
            sql.append(",");
            sql.append(column.getColName());
        }
        sql.append(" FROM SYS.V$RLOGBUF");
        sql.append("\r\n WHERE 100>99 ");
        //查询条件sql
        String surfixSql = Util.getFilterSql(filterCondList, 13, null, new int[] { 5 }, null);
        sql.append(surfixSql);
        //处理排序
        if (obj != null) {
            sql.append(Util.getOrderSql(obj, 13, null, null));
        } else {
            sql.append(" ORDER BY SF_GET_EP_SEQNO(rowid),BEGIN_LSN");
        }


        System.out.println(sql.toString());
        return super.select(sql.toString(), rsProcessor);

    }

}

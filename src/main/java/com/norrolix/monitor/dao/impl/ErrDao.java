/*
 * Reads runtime-error and deadlock history from the SYS.V$RUNTIME_ERR_HISTORY and
 * SYS.V$DEADLOCK_HISTORY views and returns each row as an SQLRow of strings. getRuntimeErrHistory
 * builds its SQL with one of two builders and runs it through BaseDao.select. Its row processor
 * replaces error-type codes with message text and applies ERR_TYPE conditions in Java, and the
 * method then pages the list itself when such a condition is present. Column lists, filter text
 * and ORDER BY text come from Util, keyed by view number 2 for runtime errors and 3 for deadlocks.
 * getRunTimeErrsCount reuses the history query unpaged and counts its result.
 */
package com.norrolix.monitor.dao.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.IErrDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class ErrDao extends BaseDao implements IErrDao {

    /**
     * Returns one page of runtime-error rows, with pageNum counting from 1. A pageSize or pageNum
     * of 0 or less yields every matching row, because neither the SQL builders nor pageRows cut a
     * page then.
     */
    @Override
    public List<SQLRow> getRuntimeErrHistory(final List<FilterCond> filterCondList, OrderByObject obj,
            final long pageSize, long pageNum) {
        // 处理结果集
        ResultSetProcessor<List<SQLRow>> rsProcessor = new ResultSetProcessor<List<SQLRow>>() {
            @Override
            public List<SQLRow> process(ResultSet rs) throws SQLException {
                List<SQLRow> columnValues = new ArrayList<SQLRow>();
                while (rs.next()) {
                    // Each row takes the first 15 result columns, starting with the
                    // SF_GET_EP_SEQNO value, and String.valueOf turns a NULL column into the text
                    // null.
                    SQLRow row = new SQLRow(15);
                    for (int i = 0; i < 15; i++) {
                        String value = String.valueOf(rs.getObject(i + 1));
                        //用国际化定制错误类型
                        if (i == 8) {
                            // Column index 8 holds the error type, and the codes P, U and S in any
                            // case are replaced with their message text, so the Java filter below
                            // compares against that text, not the code.
                            if (value.equalsIgnoreCase("P")) {
                                value = Messages.getMessage("runtimeerr.type.p");
                            }
                            if (value.equalsIgnoreCase("U")) {
                                value = Messages.getMessage("runtimeerr.type.u");
                            }
                            if (value.equalsIgnoreCase("S")) {
                                value = Messages.getMessage("runtimeerr.type.s");
                            }
                        }
                        row.setValue(i, value);
                    }
                    // Only conditions on column 8 are tested here. Opt 8 drops a row whose value
                    // equals the filter value, opt 1 drops a row whose value differs, and the
                    // first rejection ends the loop. A null or empty list, or one without such
                    // conditions, keeps every row.
                    if (filterCondList != null && filterCondList.size() > 0) {
                        boolean add = true;
                        for (FilterCond filterCond : filterCondList) {
                            int colNo = filterCond.getColNo();
                            //当colNo=8 为ERR_TYPE列
                            if (colNo == 8) {
                                if (filterCond.getOpt() == 8) {
                                    if (row.getValue(colNo).toString().equals(filterCond.getValue())) {
                                        add = false;
                                        break;
                                    }
                                } else if (filterCond.getOpt() == 1) {
                                    if (!row.getValue(colNo).toString().equals(filterCond.getValue())) {
                                        add = false;
                                        break;
                                    }
                                }
                            }
                        }
                        if (add) {
                            columnValues.add(row);
                        }
                    } else {
                        columnValues.add(row);
                    }

                }
                return columnValues;
            }
        };

        // The single-view query runs first. Any exception from it, whatever the cause, makes the
        // method rebuild the SQL as a join with V$SESSION_HISTORY and run that instead. An
        // exception from the second query goes to the caller.
        // An ERR_TYPE filter is applied in Java, so the page is then cut after that filter.
        boolean pageInJava = hasErrTypeFilter(filterCondList);
        // With an ERR_TYPE condition both SQL paging values become 0, so no top clause is emitted
        // and pageRows cuts the page after rows are dropped; cutting in SQL first would give pages
        // shorter than pageSize.
        long sqlPageSize = pageInJava ? 0 : pageSize;
        long sqlPageNum = pageInJava ? 0 : pageNum;
        String sql = getRuntimeErrHistorySql2(filterCondList, obj, sqlPageSize, sqlPageNum);
        // 调试状态下输出访问的SQL
        if (Constant.DEBUG) {
            System.out.println("[sql]:" + sql.toString());
        }
        List<SQLRow> rows;
        try {
            rows = super.select(sql.toString(), rsProcessor);
        } catch (Exception e) {
            sql = getRuntimeErrHistorySql(filterCondList, obj, sqlPageSize, sqlPageNum);
            // 调试状态下输出访问的SQL
            if (Constant.DEBUG) {
                System.out.println("[sql]:" + sql.toString());
            }
            rows = super.select(sql.toString(), rsProcessor);
        }
        // pageRows gets the caller's original paging values, while without an ERR_TYPE condition
        // the SQL has already returned just the page.
        return pageInJava ? pageRows(rows, pageSize, pageNum) : rows;
    }

    /**
     * True when any condition targets column 8 with opt 8 or 1, the two cases the row processor
     * filters on; a null or empty list gives false.
     */
    private static boolean hasErrTypeFilter(List<FilterCond> filterCondList) {
        if (filterCondList != null) {
            for (FilterCond filterCond : filterCondList) {
                if (filterCond.getColNo() == 8 && (filterCond.getOpt() == 8 || filterCond.getOpt() == 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cuts page pageNum of size pageSize from the full list. For pageSize 10 and pageNum 3, from
     * is 20 and to is min(size, 30), so 25 rows give rows 20 to 24 and 20 rows give an empty list.
     * Non-positive paging returns the input list itself.
     */
    private static List<SQLRow> pageRows(List<SQLRow> rows, long pageSize, long pageNum) {
        if (pageSize <= 0 || pageNum <= 0) {
            return rows;
        }
        long from = pageSize * (pageNum - 1);
        if (from >= rows.size()) {
            return new ArrayList<SQLRow>();
        }
        int to = (int) Math.min(rows.size(), from + pageSize);
        return new ArrayList<SQLRow>(rows.subList((int) from, to));
    }

    /**
     * Builds the single-view query that getRuntimeErrHistory tries first, with every view column
     * taken from alias A.
     */
    private String getRuntimeErrHistorySql2(final List<FilterCond> filterCondList, OrderByObject obj, final long pageSize,
            long pageNum) {
        // 构造执行SQL
        StringBuilder sql = new StringBuilder(128);
        // 记录数
        if (pageSize > 0 && pageNum > 0) {
            // The first number after top is pageSize*(pageNum-1), the rows before the page, and
            // the second is the page size: pageSize 10 and pageNum 3 give top 20, 10.
            sql.append("select DISTINCT top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize);
        } else {
            sql.append("select DISTINCT ");
        }
        sql.append(getMppHint());
        // SF_GET_EP_SEQNO is result column 1, so the view columns start at result column 2, and
        // the row processor reads all of them by position.
        sql.append(" SF_GET_EP_SEQNO(A.rowid)");
        //获得显示列的Meta数据
        List<ColumnInfo> columnInfos = Util.getColumnInfos(2);

        for (int i = 0; i < columnInfos.size(); i++) {
            ColumnInfo column = columnInfos.get(i);
            //过滤ROWID
            if ("ROWID".equalsIgnoreCase(column.getColName())) {
                continue;
            }
            sql.append(",");
            sql.append("A.").append(column.getColName());
        }
        sql.append("\r\n FROM SYS.V$RUNTIME_ERR_HISTORY A ");
        // The always-true condition gives the appended filter text an existing WHERE clause to
        // extend.
        sql.append("\r\n WHERE 2 > 1 ");
        //处理查询条件sql
        String surfixSql = Util.getFilterSql(filterCondList, 2, null, new int[] { 8 },
                null);
        sql.append(surfixSql);
        //处理排序
        if (obj != null) {
            sql.append(Util
                    .getOrderSql(obj, 2, new String[] { "A", "B" }, new int[] { 12 }));
        } else {
            // Without an OrderByObject rows are grouped by SF_GET_EP_SEQNO and then ordered by
            // SEQNO.
            sql.append(" ORDER BY SF_GET_EP_SEQNO(A.rowid),A.SEQNO");
        }
        return sql.toString();

    }
    /**
     * Builds the fallback query, which joins each error row to SYS.V$SESSION_HISTORY on SESS_SEQ
     * and passes both aliases to the filter and order builders.
     */
    private String getRuntimeErrHistorySql(final List<FilterCond> filterCondList, OrderByObject obj, final long pageSize,
            long pageNum) {
        // 构造执行SQL
        StringBuilder sql = new StringBuilder(128);
        // 记录数
        if (pageSize > 0 && pageNum > 0) {
            sql.append("select DISTINCT top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize);
        } else {
            sql.append("select DISTINCT ");
        }
        sql.append(getMppHint());
        sql.append(" SF_GET_EP_SEQNO(A.rowid)");
        //获得显示列的Meta数据
        List<ColumnInfo> columnInfos = Util.getColumnInfos(2);

        for (int i = 0; i < columnInfos.size(); i++) {
            ColumnInfo column = columnInfos.get(i);
            //过滤ROWID
            if ("ROWID".equalsIgnoreCase(column.getColName())) {
                continue;
            }
            sql.append(",");
            // Metadata positions from 12 on are read from B, the session-history view, and earlier
            // ones from A. The index i also counts skipped ROWID entries, so the split follows
            // metadata position, not select-list position.
            if (i >= 12) {
                sql.append("B.").append(column.getColName());
            } else {
                sql.append("A.").append(column.getColName());
            }
        }
        sql.append("\r\n FROM SYS.V$RUNTIME_ERR_HISTORY A");
        sql.append(", ");
        sql.append("\r\n SYS.V$SESSION_HISTORY B ");
        sql.append("\r\n WHERE A.SESS_SEQ=B.SESS_SEQ  ");
        //处理查询条件sql
        String surfixSql = Util.getFilterSql(filterCondList, 2, new String[] { "A", "B" },
                new int[] { 8 }, new int[] { 12 });
        sql.append(surfixSql);
        //处理排序
        if (obj != null) {
            sql.append(Util
                    .getOrderSql(obj, 2, new String[] { "A", "B" }, new int[] { 12 }));
        } else {
            sql.append(" ORDER BY SF_GET_EP_SEQNO(A.rowid),A.SEQNO");
        }
        return sql.toString();

    }

    /**
     * Returns all deadlock rows, unpaged, with 6 string columns each: SF_GET_EP_SEQNO first, then
     * the view columns from metadata set 3, with no filtering in Java.
     */
    @Override
    public List<SQLRow> getDeadLockHistory(List<FilterCond> filterCondList, OrderByObject obj) {
        // 处理结果集
        ResultSetProcessor<List<SQLRow>> rsProcessor = new ResultSetProcessor<List<SQLRow>>() {
            @Override
            public List<SQLRow> process(ResultSet rs) throws SQLException {
                List<SQLRow> columnValues = new ArrayList<SQLRow>();
                while (rs.next()) {
                    SQLRow row = new SQLRow(6);
                    for (int i = 0; i < 6; i++) {
                        String value = String.valueOf(rs.getObject(i + 1));
                        row.setValue(i, value);
                    }
                    columnValues.add(row);
                }
                return columnValues;
            }
        };

        // 构造执行SQL
        StringBuilder sql = new StringBuilder(128);

        sql.append("SELECT DISTINCT ");
        sql.append(getMppHint());
        sql.append(" SF_GET_EP_SEQNO(rowid)");
        //获得显示列的Meta数据
        List<ColumnInfo> columnInfos = Util.getColumnInfos(3);
        for (ColumnInfo column : columnInfos) {
            //过滤ROWID
            if ("ROWID".equalsIgnoreCase(column.getColName())) {
                continue;
            }
            sql.append(",");
            sql.append(column.getColName());
        }
        sql.append("\r\n FROM SYS.V$DEADLOCK_HISTORY ");
        sql.append("\r\n WHERE 100>99 ");
        //处理查询条件sql
        String surfixSql = Util.getFilterSql(filterCondList, 3, null, null, null);
        sql.append(surfixSql);
        //处理排序
        if (obj != null) {
            sql.append(Util.getOrderSql(obj, 3, null, null));
        } else {
            sql.append(" ORDER BY SF_GET_EP_SEQNO(rowid),SEQNO");
        }
        // 调试状态下输出访问的SQL
        if (Constant.DEBUG) {
            System.out.println("[sql]:" + sql.toString());
        }
        return super.select(sql.toString(), rsProcessor);
    }

    /**
     * Counts matching runtime errors by fetching them with paging 0, 0 and taking the list size,
     * so rows dropped by the Java ERR_TYPE filter are not counted.
     */
    @Override
    public long getRunTimeErrsCount(List<FilterCond> rowFilterCondList) {
        return getRuntimeErrHistory(rowFilterCondList, null, 0, 0).size();
    }

}

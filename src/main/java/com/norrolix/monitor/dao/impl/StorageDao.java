/*
 * Reads tablespace, datafile and huge-tablespace views with hand-built SQL and turns each result
 * row into a fixed-width SQLRow of display values: localized labels, unit-formatted sizes and
 * computed usage percentages. Each query method pairs an anonymous ResultSetProcessor, which maps
 * result columns to row slots, with a SQL string run through the inherited select. The tablespace
 * and datafile queries first read REAL_FREE_SIZE. If that call throws, they rerun with FREE_SIZE
 * instead. getTableSpacesCount reuses the unpaged tablespace query, so its count passes through
 * the same in-memory filtering as the listing.
 */
package com.norrolix.monitor.dao.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.UnitUtil;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.IStorageDao;
import com.norrolix.monitor.model.FilterCond;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储Dao
 */
@Service
public class StorageDao extends BaseDao implements IStorageDao {

    /**
     * Returns one 11-slot row per tablespace and site. Slots 0-8 follow the selected columns,
     * except that slots 3 and 4 become localized type and status text and slots 5, 7 and 8 become
     * formatted sizes. Slots 9 and 10 hold used space as a percentage of current size and of
     * maximum size. Conditions on slots 3, 4, 9 and 10 are checked in memory after the query, so a
     * page can come back with fewer than pageSize rows.
     */
    @Override
    public List<SQLRow> getTableSpace(final List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum) {
        ResultSetProcessor<List<SQLRow>> rsProcessor = new ResultSetProcessor<List<SQLRow>>() {
            @Override
            public List<SQLRow> process(ResultSet rs) throws SQLException {
                List<SQLRow> columnValues = new ArrayList<>();
                // status is declared outside the row loop, but slot 4 overwrites it for every row
                // before slots 8 to 10 read it, so those slots always see the current row's
                // status.
                int status = 0;
                while (rs.next()) {

                    SQLRow row = new SQLRow(11);
                    //页大小(KB)，用于换算单位
                    int pageSize = rs.getInt(10) / 1024;
                    for (int i = 0; i < 11; i++) {
                        if (i == 3) {
                            // A TYPE$ of 1 maps to the database-type label. Every other value,
                            // including SQL NULL read as 0, maps to the temporary label.
                            if (rs.getInt(i + 1) == 1) {
                                row.setValue(i, Messages.getMessage("tablespace.type.db"));
                            } else {
                                row.setValue(i, Messages.getMessage("tablespace.type.temp"));
                            }
                        } else if (i == 4) {
                            status = rs.getInt(i + 1);
                            // Codes 0, 1 and 3 get a status label. Any other code leaves slot 4
                            // without a value, though status still holds the code for the slots
                            // below.
                            if (status == 0) {
                                row.setValue(i, Messages.getMessage("monitor.tablespace.status.online"));
                            } else if (status == 1) {
                                row.setValue(i, Messages.getMessage("monitor.tablespace.status.offline"));
                            } else if (status == 3) {
                                row.setValue(i, Messages.getMessage("monitor.tablespace.status.corrupt"));
                            }
                        } else if (i == 5) {
                            // A MAX_SIZE of 0, which getLong also returns for SQL NULL from the
                            // left join, shows the size-limit label instead of a size.
                            if (rs.getLong(i + 1) == 0) {
                                row.setValue(i, Messages.getMessage("tablespace.size.limit"));
                            } else {
                                row.setValue(i, UnitUtil.format(rs.getLong(i + 1), "MB"));
                            }
                        } else if (i == 7) {
                            // TOTAL_SIZE counts pages, so multiplying by the page size in KB gives
                            // KB: 1000 pages of 8 KB format as 8000 KB.
                            row.setValue(i, UnitUtil.format(rs.getDouble(8) * pageSize, "KB"));
                        } else if (i == 8) {
                            if (status == 1) {
                                //脱机状态表空间不返回可用空间
                                row.setValue(i, "");
                            } else {
                                row.setValue(i, UnitUtil.format(rs.getDouble(9) * pageSize, "KB"));
                            }
                        } else if (i == 9) {
                            double total = rs.getDouble(8);
                            // Used pages are total minus free. Total 1000 and free 250 give 75%,
                            // and the ###.### pattern keeps at most three decimals, so 2 of 3
                            // pages used shows 66.667%.
                            double cur = total - rs.getDouble(9);
                            DecimalFormat valueFormater = new DecimalFormat("###.###");
                            String text;
                            if (status == 1 ) {
                                //脱机状态表空间不返回已用空间占比
                                text = "";
                            } else if(status == 3){
                                //damaged表空间已用空间占比记为0%
                                text = "0%";
                            } else {
                                if (total == 0) {
                                    text = "0%";
                                } else {
                                    text = valueFormater.format(cur / total * 100) + "%";
                                }
                            }
                            row.setValue(i, text);
                        } else if (i == 10) {
                            // MAX_SIZE is in MB. Times 1024 gives KB, and dividing by the KB page
                            // size gives pages, so 100 MB with 8 KB pages is 12800 pages.
                            double max = rs.getDouble(6) * 1024 / pageSize; // MB to pages, as total
                            double total = rs.getDouble(8);
                            double cur = total - rs.getDouble(9);
                            DecimalFormat valueFormater = new DecimalFormat("###.###");
                            String text;
                            if (status == 1) {
                                //离线状态表空间不返回总空间占比
                                text = "";
                            } else if(status == 3){
                                //damaged表空间总空间占比记为0%
                                text = "0%";
                            } else {
                                if (total == 0) {
                                    text = "0%";
                                } else {
                                    // With no maximum the share falls back to total size, matching
                                    // slot 9. Otherwise 750 used of 12800 pages shows 5.859%.
                                    text = valueFormater.format(cur / (max == 0 ? total : max) * 100) + "%";
                                }
                            }
                            row.setValue(i, text);
                        } else {
                            // Slots 0, 1, 2 and 6 land here as the text of columns 1, 2, 3 and 7.
                            // String.valueOf turns SQL NULL into the text null.
                            String value = String.valueOf(rs.getObject(i + 1));
                            row.setValue(i, value);
                        }
                    }
                    // An empty or null condition list keeps every row. Otherwise a row is kept
                    // only if no condition rejects it, and the first rejection ends the loop.
                    if (filterCondList != null && filterCondList.size() > 0) {
                        boolean add = true;
                        for (FilterCond filterCond : filterCondList) {
                            int colNo = filterCond.getColNo();
                            // Slots 3 and 4 hold localized labels, so the condition value is
                            // compared with the label text. Opt 1 keeps only equal rows and opt 8
                            // only different ones; any other opt keeps the row.
                            if (colNo == 3 || colNo == 4) {
                                if (filterCond.getOpt() == 8 && row.getValue(colNo).toString().equals(filterCond.getValue())) {
                                    //条件与参数不匹配则删除资源
                                    add = false;
                                    break;
                                }
                                if (filterCond.getOpt() == 1 && !row.getValue(colNo).toString().equals(filterCond.getValue())) {
                                    //条件与参数不匹配则删除资源
                                    add = false;
                                    break;
                                }
                            } else if (colNo == 9 || colNo == 10) {
                                // An offline row holds an empty string in slots 9 and 10. It
                                // equals no number, so only the not-equal condition keeps it.
                                String strVal = row.getValue(colNo).toString().trim();
                                if (strVal.isEmpty()) {
                                    int opt = filterCond.getOpt();
                                    if (opt == 1 || opt == 2 || opt == 3) {
                                        //无数值时无法满足比较条件则删除资源
                                        add = false;
                                        break;
                                    }
                                    continue;
                                }
                                Double val;
                                // Percent text is parsed without its % sign, so 75% becomes 75.0.
                                // A status 3 row yields 0 here.
                                if (strVal.endsWith("%")) {
                                    val = Double.parseDouble(strVal.substring(0, strVal.length() - 1));
                                } else {
                                    val = Double.parseDouble(strVal);
                                }
                                // val is a Double, but the other side is a primitive double, so ==
                                // and != unbox and compare values rather than references. Opt 8
                                // drops equal values and opt 1 drops unequal ones.
                                if (filterCond.getOpt() == 8 && val == Double.parseDouble(filterCond.getValue())) {
                                    //条件与参数不匹配则删除资源
                                    add = false;
                                    break;
                                }
                                if (filterCond.getOpt() == 1 && val != Double.parseDouble(filterCond.getValue())) {
                                    //条件与参数不匹配则删除资源
                                    add = false;
                                    break;
                                }
                                // Opt 2 keeps only values strictly greater than the condition
                                // value and opt 3 only strictly smaller ones; with a filter of 75,
                                // a 75% row fails both.
                                if (filterCond.getOpt() == 2 && val <= Double.parseDouble(filterCond.getValue())) {
                                    //条件与参数不匹配则删除资源
                                    add = false;
                                    break;
                                }
                                if (filterCond.getOpt() == 3 && val >= Double.parseDouble(filterCond.getValue())) {
                                    //条件与参数不匹配则删除资源
                                    add = false;
                                    break;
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
        StringBuilder sql = new StringBuilder(128);
        // Paging applies only when both arguments are positive. pageSize 20 and pageNum 3 build
        // top 40, 20, where the first number is the rows on earlier pages. Otherwise every row is
        // selected.
        if (pageSize > 0 && pageNum > 0) {
            sql.append("select top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize);
        } else {
            sql.append("select ");
        }
        sql.append(getMppHint());
        // The selected columns feed row slots 0 to 8 by position, and column 10, the page size in
        // bytes, is read only for unit conversion; reordering them breaks the processor.
        sql.append(" SF_GET_EP_SEQNO(ts.rowid), ts.ID, ts.NAME, ts.TYPE$, ts.STATUS$, DF.MAX_SIZE, ts.FILE_NUM, ts.TOTAL_SIZE, DF.FREE_SIZE, SF_GET_PAGE_SIZE()");
        sql.append(" FROM  SYS.V$TABLESPACE TS ");
        sql.append(" left join ");
        // Datafiles are summed per site and tablespace group, so each tablespace row on a site
        // gets that site's own maximum and free size.
        sql.append("(select SF_GET_EP_SEQNO(SYS.V$DATAFILE.rowid) AS siteid, GROUP_ID, SUM(MAX_SIZE) as MAX_SIZE, SUM(REAL_FREE_SIZE) as FREE_SIZE from SYS.V$DATAFILE group by SF_GET_EP_SEQNO(SYS.V$DATAFILE.rowid),GROUP_ID) DF");
        sql.append(" on DF.\"GROUP_ID\"=TS.ID where (SF_GET_EP_SEQNO(TS.rowid)=siteid or siteid is null)"); //包括 头节点有 但是分片节点没有表空间的情况
        // The column numbers 3, 4, 9 and 10 given here are the same slots the processor filters in
        // memory.
        String surfixSql = Util.getFilterSql(filterCondList, 11, new String[]{"ts"}, new int[]{3, 4, 9, 10}, null);
        sql.append(surfixSql);
        if (obj != null) {
            sql.append(Util.getOrderSql(obj, 11, null, null));
        } else {
            sql.append(" ORDER BY SF_GET_EP_SEQNO(ts.rowid),ID");
        }

        if (Constant.DEBUG) {
            System.out.println("[sql]:" + sql.toString());
        }
        List<SQLRow> sqlRowList = new ArrayList<>();
        // If the first query throws, it is rerun with SUM(FREE_SIZE) in place of
        // SUM(REAL_FREE_SIZE). An exception from the second call reaches the caller.
        try {
            sqlRowList = super.select(sql.toString(), rsProcessor);
        } catch (Exception e) {
            sqlRowList = super.select(sql.toString().replace("SUM(REAL_FREE_SIZE)", "SUM(FREE_SIZE)"), rsProcessor);
        }
        return sqlRowList;
    }

    /**
     * Returns one 18-slot row per datafile of tablespace groupID, limited to site siteId when one
     * is given. With a null siteId, neither the hint nor the site condition is added, so datafiles
     * from every site are returned.
     */
    @Override
    public List<SQLRow> getDataFile(long groupID, Long siteId) {
        ResultSetProcessor<List<SQLRow>> rsProcessor = new ResultSetProcessor<List<SQLRow>>() {
            @Override
            public List<SQLRow> process(ResultSet rs) throws SQLException {
                List<SQLRow> columnValues = new ArrayList<>();
                while (rs.next()) {

                    // Here PAGE_SIZE is in bytes, so sizes are formatted in B, and MAX_SIZE in MB
                    // is converted with 1048576.
                    long pageSize = rs.getLong(8);
                    double total = rs.getDouble(3);
                    double free = rs.getDouble(4);
                    double max = rs.getDouble(5);
                    // This is the tablespace status from the left join. getInt gives 0 when no
                    // tablespace matched, which counts as not offline.
                    int tsStatus = rs.getInt(17);
                    SQLRow row = new SQLRow(18);
                    for (int i = 0; i < 18; i++) {
                        if (i == 0 || i == 1) {
                            String value = String.valueOf(rs.getObject(i + 1));
                            row.setValue(i, value);
                        } else {
                            if (i == 2) {
                                row.setValue(i, UnitUtil.format(total * pageSize, "B"));
                            } else if (i == 3) {
                                if (tsStatus == 1) {
                                    //脱机表空间不返回剩余空间
                                    row.setValue(i, "");
                                } else {
                                    row.setValue(i, UnitUtil.format(free * pageSize, "B"));
                                }
                            } else if (i == 4) {
                                row.setValue(i, UnitUtil.format(max, "MB"));
                            } else if (i == 5) {
                                DecimalFormat valueFormater = new DecimalFormat("###.###");
                                String text;
                                if (tsStatus == 1) {
                                    //脱机表空间不返回已用空间占比
                                    text = "";
                                } else {
                                    if (total == 0) {
                                        text = "0%";
                                    } else {
                                        // Used share of allocated pages: total 1000 and free 200
                                        // give 80%.
                                        text = valueFormater.format((total - free) / total * 100) + "%";
                                    }
                                }
                                row.setValue(i, text);
                            } else if (i == 6) {
                                DecimalFormat valueFormater = new DecimalFormat("###.###");
                                String text;
                                if (tsStatus == 1) {
                                    //脱机表空间不返回总空间占比
                                    text = "";
                                } else {
                                    if (total == 0) {
                                        text = "0%";
                                    } else {
                                        // MAX_SIZE is turned into pages: 64 MB with 8192-byte
                                        // pages is 8192 pages, so 800 used pages show 9.766%. A
                                        // MAX_SIZE of 0 falls back to total.
                                        text = valueFormater.format((total - free) / (max == 0 ? total : max * 1048576 / pageSize) * 100) + "%";
                                    }
                                }
                                row.setValue(i, text);
                            } else if (i == 9) {
                                // Unlike the other slots, slot 9 holds the long page size rather
                                // than a string.
                                row.setValue(i, pageSize);
                            } else if (i == 13) {
                                // Slot 13 always holds the normal-status label; column 12,
                                // STATUS$, is never read.
                                row.setValue(i, Messages.getMessage("datafile.status.nomal"));
                            } else if (i == 14) {
                                // getInt(13) reads RW_STATUS: 1 gives the read label, and anything
                                // else gives the write label.
                                if (rs.getInt(i - 1) == 1) {
                                    row.setValue(i, Messages.getMessage("datafile.rwstatus.read"));
                                } else {
                                    row.setValue(i, Messages.getMessage("datafile.rwstatus.write"));
                                }
                            } else {
                                // The remaining slots read column i-1, so slot 7 gets PAGES_READ,
                                // slot 12 gets CREATE_TIME and slot 17 gets MODIFY_TRX.
                                String value = String.valueOf(rs.getObject(i - 1));
                                row.setValue(i, value);
                            }
                        }
                    }
                    columnValues.add(row);
                }
                return columnValues;
            }
        };
        StringBuilder sql = new StringBuilder(128);
        sql.append("SELECT ");
        if (siteId != null) {
            sql.append(getMppHint());
        }
        sql.append(" DF.ID, DF.PATH, DF.TOTAL_SIZE, DF.REAL_FREE_SIZE, DF.MAX_SIZE,");
        sql.append(" DF.PAGES_READ, DF.PAGES_WRITE, DF.PAGE_SIZE, DF.READ_REQUEST, DF.WRITE_REQUEST,");
        sql.append(" DF.CREATE_TIME, DF.STATUS$, DF.RW_STATUS, DF.LAST_CKPT_TIME, DF.MODIFY_TIME, DF.MODIFY_TRX, TS.STATUS$");
        sql.append(" FROM SYS.V$DATAFILE DF");
        sql.append(" left join SYS.V$TABLESPACE TS on TS.ID = DF.GROUP_ID");
        sql.append(" WHERE DF.GROUP_ID =" + groupID);
        if (siteId != null) {
            sql.append(" AND SF_GET_EP_SEQNO(DF.rowid)=" + siteId);
        }
        if (Constant.DEBUG) {
            System.out.println("[sql]:" + sql.toString());
        }
        List<SQLRow> sqlRowList = new ArrayList<>();
        try {
            sqlRowList = super.select(sql.toString(), rsProcessor);
        } catch (Exception e) {
            // The retry replaces every REAL_FREE_SIZE in the text with FREE_SIZE.
            sqlRowList = super.select(sql.toString().replace("REAL_FREE_SIZE","FREE_SIZE"), rsProcessor);
        }
        return sqlRowList;
    }

    /**
     * Lists huge tablespaces as four text slots (site sequence number, ID, NAME, PATHNAME),
     * ordered by site. It applies no filtering, paging or retry, so a failing query reaches the
     * caller.
     */
    @Override
    public List<SQLRow> getHugeTableSpaces() {
        ResultSetProcessor<List<SQLRow>> rsProcessor = new ResultSetProcessor<List<SQLRow>>() {
            @Override
            public List<SQLRow> process(ResultSet rs) throws SQLException {
                List<SQLRow> columnValues = new ArrayList<>();
                while (rs.next()) {
                    SQLRow row = new SQLRow(4);
                    for (int i = 0; i < 4; i++) {
                        String value = String.valueOf(rs.getObject(i + 1));
                        row.setValue(i, value);
                    }
                    columnValues.add(row);
                }
                return columnValues;
            }
        };
        StringBuilder sql = new StringBuilder(128);
        sql.append("\r\n SELECT SF_GET_EP_SEQNO(rowid), ID, NAME, PATHNAME");
        sql.append(getMppHint());
        sql.append("\r\n FROM SYS.V$HUGE_TABLESPACE");
        sql.append(" order by SF_GET_EP_SEQNO(rowid)");
        if (Constant.DEBUG) {
            System.out.println("[sql]:" + sql.toString());
        }
        return super.select(sql.toString(), rsProcessor);
    }

    /**
     * Counts by fetching every matching row unpaged and in default order, so the in-memory filters
     * on slots 3, 4, 9 and 10 are reflected in the total.
     */
    @Override
    public long getTableSpacesCount(List<FilterCond> rowFilterCondList) {
        return getTableSpace(rowFilterCondList,null, 0,0).size();
    }
}

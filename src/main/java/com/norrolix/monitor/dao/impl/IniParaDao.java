/*
 * Reads database parameters from SYS.V$DM_INI into IniItem objects, and changes one parameter
 * through SF_SET_SYSTEM_PARA_VALUE. getDMIni tries a 13-column query and, on DataAccessException,
 * retries with 11 and then 9 columns. A single row processor serves all three queries and leaves
 * the columns a query lacks as empty strings. Each item gets its property code from PARA_TYPE and
 * its controlType from the matching DMIni default item. setParaValue derives the call arguments
 * from the item's property and the form of the new value, and runs the call through
 * BaseDao.update.
 */
package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.dao.IIniParaDao;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.tool.model.DMIni;
import com.norrolix.tool.model.IniItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库参数，没有分页
 */
@Service
public class IniParaDao extends BaseDao implements IIniParaDao {

    /**
     * Returns every matching parameter with no paging; only conditions with colNo 1 add SQL, and
     * others are ignored.
     */
    @Override
    public List<IniItem> getDMIni(final List<FilterCond> filterCondList, OrderByObject obj) {

        ResultSetProcessor<List<IniItem>> rsProcessor = new ResultSetProcessor<List<IniItem>>() {
            @Override
            public List<IniItem> process(ResultSet rs) throws SQLException {
                List<IniItem> items = new ArrayList<IniItem>();
                // The default items are loaded once before the row loop and then scanned for each
                // row to find its controlType.
                IniItem[] defaultItems = DMIni.getIniItems(0);
                while (rs.next()) {
                    String siteId = rs.getString(1);
                    String name = rs.getString(2);
                    String value = rs.getString(3);
                    String sys_value = rs.getString(4);
                    String file_value = rs.getString(5);
                    String min_value = rs.getString(6);
                    String max_value = rs.getString(7);
                    String type = rs.getString(8).trim();
                    String desc = rs.getString(9);
                    //存在版本使用该版本可能不支持default_value、mpp_chk所以加上异常处理
                    String default_value = "";
                    String mpp_chk = "";
                    String sync_flag = "";
                    String sync_level = "";
                    // Columns 10 to 13 exist only in the fuller queries. A SQLException while
                    // reading one ends the block, so fields read before it keep their values and
                    // the rest stay empty strings: with the 11-column query default_value and
                    // mpp_chk are set, and sync_flag and sync_level stay empty.
                    try {
                        default_value = rs.getString(10);
                        mpp_chk = rs.getString(11);
                        sync_flag = rs.getString(12);
                        sync_level = rs.getString(13);
                    } catch (SQLException e) {
                    }
                    // PARA_TYPE maps to the property code READ ONLY 3, IN FILE 0, SYS 2, SESSION
                    // 1, and any other text keeps 3.
                    int property = 3;
                    if (type.equals("READ ONLY")) {
                        property = 3;
                    } else if (type.equals("IN FILE")) {
                        property = 0;
                    } else if (type.equals("SYS")) {
                        property = 2;
                    } else if (type.equals("SESSION")) {
                        property = 1;
                    }
                    // The name is trimmed before use, and siteId holds the SF_GET_EP_SEQNO value
                    // from result column 1.
                    IniItem newItem = new IniItem(name.trim(), "", desc, 0, min_value, max_value, "", "", property, "");
                    newItem.siteId = siteId;
                    newItem.value = value;
                    newItem.sys_value = sys_value;
                    newItem.file_value = file_value;
                    newItem.default_value = default_value;
                    newItem.mpp_chk = mpp_chk;
                    newItem.sync_flag = sync_flag;
                    newItem.sync_level = sync_level;
                    //接着处理参数的类型
                    for (IniItem item : defaultItems) {
                        if (item.name.trim().equalsIgnoreCase(name.trim())) {
                            newItem.controlType = item.controlType;
                            break;
                        }
                    }
                    items.add(newItem);
                }
                return items;
            }
        };

        // 构造执行SQL
        StringBuilder sql = new StringBuilder(128);
        sql.append(
                "select SF_GET_EP_SEQNO(A.rowid),A.PARA_NAME,A.PARA_VALUE,A.SESS_VALUE,A.FILE_VALUE,A.MIN_VALUE,A.MAX_VALUE,A.PARA_TYPE,A.DESCRIPTION,"
                        + " A.DEFAULT_VALUE, A.MPP_CHK, A.SYNC_FLAG, A.SYNC_LEVEL"); 
        sql.append(" FROM \"SYS\".\"V$DM_INI\" A ");
        sql.append("\r\n WHERE 100>99 ");
        //查询条件sql
        if (filterCondList != null) {
            for (FilterCond filterCond : filterCondList) {
                switch (filterCond.getColNo()) {
                    case 1:
                        // A colNo 1 condition is a case-insensitive substring match on PARA_NAME.
                        // The value is upper-cased and passed through
                        // SQLUtil.processSingleQuoteOfName before it goes between % signs, so buf
                        // adds and UCASE(A.PARA_NAME) like '%BUF%'.
                        sql.append(" and UCASE(A.PARA_NAME) like '%")
                                .append(SQLUtil.processSingleQuoteOfName(filterCond.getValue().toUpperCase()))
                                .append("%'");
                        break;
                }

            }
        } else {
            // The ORDER BY is added only when the filter list is null; any non-null list, even an
            // empty one, leaves the row order to the database.
            sql.append(" ORDER BY SF_GET_EP_SEQNO(rowid), A.PARA_NAME"); 
        }
        // 调试状态下输出访问的SQL
        if (Constant.DEBUG) {
            System.out.println("[sql]:" + sql.toString());
        }
        // A DataAccessException here moves on to the 11-column query without SYNC_FLAG and
        // SYNC_LEVEL. A failure there moves on to the 9-column query, whose exception reaches the
        // caller. Each retry repeats the same filter and ordering rules.
        try {
            return super.select(sql.toString(), rsProcessor);
        } catch (DataAccessException e) {
            try {
                StringBuilder sql1 = new StringBuilder(128);
                sql1.append(
                        "select SF_GET_EP_SEQNO(A.rowid),A.PARA_NAME,A.PARA_VALUE,A.SESS_VALUE,A.FILE_VALUE,A.MIN_VALUE,A.MAX_VALUE,A.PARA_TYPE,A.DESCRIPTION,"
                        + " A.DEFAULT_VALUE, A.MPP_CHK");
                sql1.append(" FROM \"SYS\".\"V$DM_INI\" A ");
                sql1.append("\r\n WHERE 100>99 ");
                //查询条件sql
                if (filterCondList != null) {
                    for (FilterCond filterCond : filterCondList) {
                        switch (filterCond.getColNo()) {
                            case 1:
                                sql1.append(" and UCASE(A.PARA_NAME) like '%")
                                        .append(SQLUtil.processSingleQuoteOfName(filterCond.getValue().toUpperCase()))
                                        .append("%'");
                                break;
                        }
                    }
                } else {
                    sql1.append(" ORDER BY SF_GET_EP_SEQNO(rowid), A.PARA_NAME"); 
                }
                // 调试状态下输出访问的SQL
                if (Constant.DEBUG) {
                    System.out.println("[sql]:" + sql1.toString());
                }
                return super.select(sql1.toString(), rsProcessor);

            } catch (DataAccessException e1) {
                StringBuilder sql2 = new StringBuilder(128);
                sql2.append(
                        "select SF_GET_EP_SEQNO(A.rowid),A.PARA_NAME,A.PARA_VALUE,A.SESS_VALUE,A.FILE_VALUE,A.MIN_VALUE,A.MAX_VALUE,A.PARA_TYPE,A.DESCRIPTION"); 
                sql2.append(" FROM \"SYS\".\"V$DM_INI\" A ");
                sql2.append("\r\n WHERE 100>99 ");
                //查询条件sql
                if (filterCondList != null) {
                    for (FilterCond filterCond : filterCondList) {
                        switch (filterCond.getColNo()) {
                            case 1:
                                sql2.append(" and UCASE(A.PARA_NAME) like '%")
                                        .append(SQLUtil.processSingleQuoteOfName(filterCond.getValue().toUpperCase()))
                                        .append("%'");
                                break;
                        }
                    }
                } else {
                    sql2.append(" ORDER BY SF_GET_EP_SEQNO(rowid), A.PARA_NAME"); 
                }
                // 调试状态下输出访问的SQL
                if (Constant.DEBUG) {
                    System.out.println("[sql]:" + sql2.toString());
                }
                return super.select(sql2.toString(), rsProcessor);
            }
        }
    }


    /**
     * Maps the property to the scope argument: 0 gives 2, 1 or 2 gives 1, and anything else, such
     * as 3, gives 0. Values StringUtil calls numerical go in bare, and other values are quoted
     * with each single quote doubled, so property 1 and value it's give call
     * SF_SET_SYSTEM_PARA_VALUE ('name','it''s',1,1);
     */
    @Override
    public void setParaValue(IniItem item, String newValue) {
        int scope = 0;
        if (item.getProperties() == 0) {
            scope = 2;
        } else if (item.getProperties() == 1 || item.getProperties() == 2) {
            scope = 1;
        }

        StringBuilder sql = new StringBuilder(64);
        sql.append("call SF_SET_SYSTEM_PARA_VALUE ('").append(item.name).append("',");
        if (StringUtil.isNumerical(newValue)) {
            sql.append(newValue);
        } else {
            // 转义单引号
            sql.append("'").append(newValue == null ? null : newValue.replace("'", "''")).append("'");
        }
        sql.append(",");
        // The third argument is 1 only for property 1, and 0 for every other property.
        sql.append(item.getProperties() == 1 ? "1" : "0");
        sql.append(",");
        sql.append(scope);
        sql.append(");");
        if (Constant.DEBUG) {
            System.out.println("[sql]:" + sql.toString());
        }
        super.update(sql.toString());
    }

}

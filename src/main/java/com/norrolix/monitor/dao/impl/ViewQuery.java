package com.norrolix.monitor.dao.impl;

import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQL of the DAOs that list a SYS.V$ view as it is: a Util column set (the site first, if it has one), or a summary
 * whose columns the form builds by hand.
 */
final class ViewQuery {

	/** The site of a row, as column ROWID of a column set stands for it. */
	private static final String SITE = "SF_GET_EP_SEQNO(rowid)";

	/** The SQL operators of the FilterCond codes 1-8 (index = code); 4 and 5 look for the value in the text. */
	private static final String[] OPERATORS = { null, "=", ">", "<", "LIKE", "NOT LIKE", "<=", ">=", "<>" };

	private ViewQuery() {
	}

	/** "select", paged as the DAOs page when both values are positive: page 3 of 20 rows is "select top 40, 20". */
	static String select(long pageSize, long pageNum) {
		return pageSize > 0 && pageNum > 0 ? "select top " + pageSize * (pageNum - 1) + ", " + pageSize : "select";
	}

	/**
	 * select [top offset, count] the columns of column set type (ROWID as the site) from the view, with Util's filter
	 * and order; without obj the rows come by site, then by the key columns (null: by site only), or by the key
	 * columns alone in a set without a site.
	 */
	static String columnSet(int type, String view, String key, List<FilterCond> filterCondList, OrderByObject obj,
			long pageSize, long pageNum, String mppHint) {
		List<String> columns = new ArrayList<String>();
		for (ColumnInfo column : Util.getColumnInfos(type)) {
			columns.add("ROWID".equals(column.getColName()) ? SITE : column.getColName());
		}
		StringBuilder sql = new StringBuilder(select(pageSize, pageNum)).append(mppHint).append(' ')
				.append(String.join(", ", columns));
		sql.append(" FROM ").append(view).append(" WHERE 100>99");
		sql.append(Util.getFilterSql(filterCondList, type, null, null, null));
		if (obj != null) {
			sql.append(Util.getOrderSql(obj, type, null, null));
		} else if (!columns.get(0).equals(SITE)) {
			sql.append(" ORDER BY ").append(key);
		} else {
			sql.append(" ORDER BY ").append(SITE).append(key == null ? "" : ", " + key);
		}
		return BaseDao.debug(sql.toString());
	}

	/**
	 * SELECT the columns (the first one the site) from the view, by site: the rows of every site for siteId -1, else
	 * of that one. Each condition compares the column of its number with a ? parameter, whose value goes to params.
	 */
	static String summary(String[] columns, String view, List<FilterCond> filterCondList, int siteId, String mppHint,
			List<Object> params) {
		List<FilterCond> conds = new ArrayList<FilterCond>();
		if (filterCondList != null) {
			conds.addAll(filterCondList);
		}
		if (siteId != -1) {
			conds.add(new FilterCond(0, 1, String.valueOf(siteId)));
		}
		StringBuilder sql = new StringBuilder("SELECT").append(mppHint).append(' ').append(String.join(", ", columns));
		sql.append(" FROM ").append(view).append(" WHERE 100>99");
		for (FilterCond cond : conds) {
			int opt = cond.getOpt();
			sql.append(" AND ").append(columns[cond.getColNo()]).append(' ').append(OPERATORS[opt]).append(" ?");
			params.add(opt == 4 || opt == 5 ? "%" + cond.getValue() + "%" : cond.getValue());
		}
		return BaseDao.debug(sql.append(" ORDER BY ").append(columns[0]).toString());
	}
}

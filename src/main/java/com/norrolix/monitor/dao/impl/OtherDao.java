package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.IOtherDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

/**
 * The SQL capture (SYS.V$CAPTURE, its state in V$CAPTURE_STATE, switched by SP_START_CAPTURE/SP_STOP_CAPTURE) and the
 * pre-return history (V$PRE_RETURN_HISTORY), on every site.
 */
@Service
public class OtherDao extends BaseDao implements IOtherDao {

	/**
	 * The captured statements of column set 4. Value 0, which stands for the site in the other sets, is the capture
	 * state of the row's site as text: "1" while the capture runs, else "0".
	 */
	@Override
	public List<SQLRow> getCapture(List<FilterCond> filterCondList, OrderByObject obj) {
		StringBuilder sql = new StringBuilder("SELECT").append(getMppHint()).append(" CAST(S.STATE AS VARCHAR)");
		return rows(4, sql, " FROM SYS.V$CAPTURE C JOIN SYS.V$CAPTURE_STATE S"
				+ " ON SF_GET_EP_SEQNO(S.rowid) = SF_GET_EP_SEQNO(C.rowid) WHERE 100>99", "C", filterCondList, obj);
	}

	/** The pre-return history of column set 5, by site and sequence number unless sorted otherwise. */
	@Override
	public List<SQLRow> getPreReturnHistory(List<FilterCond> filterCondList, OrderByObject obj) {
		StringBuilder sql = new StringBuilder("SELECT").append(getMppHint()).append(" SF_GET_EP_SEQNO(P.rowid)");
		return rows(5, sql, " FROM SYS.V$PRE_RETURN_HISTORY P WHERE 100>99", "P", filterCondList, obj);
	}

	@Override
	public boolean isCaptureStart(Long siteId) {
		String sql = "SELECT" + siteHint(siteId) + " STATE FROM SYS.V$CAPTURE_STATE" + siteWhere(siteId, "");
		return select(debug(sql), siteParams(siteId), rs -> rs.next() && rs.getInt(1) == 1);
	}

	/** Captures the SQL into the file for the given number of seconds. */
	@Override
	public void startCapture(String capturePath, long time) {
		update("sp_start_capture(?, ?);", new Object[] { capturePath, time });
	}

	@Override
	public void stopCapture() {
		update("sp_stop_capture();");
	}

	/**
	 * Completes the select (its first value already there) with the other columns of the set from the alias, the
	 * from clause, the filter and the order (site, then SEQ_NO, unless sorted), and reads the rows.
	 */
	private List<SQLRow> rows(int type, StringBuilder sql, String from, String alias, List<FilterCond> filterCondList,
			OrderByObject obj) {
		List<ColumnInfo> columnInfos = Util.getColumnInfos(type);
		for (ColumnInfo column : columnInfos) {
			if (!"ROWID".equals(column.getColName())) {
				sql.append(", ").append(alias).append('.').append(column.getColName());
			}
		}
		String[] aliases = new String[] { alias };
		sql.append(from).append(Util.getFilterSql(filterCondList, type, aliases, null, null));
		if (obj != null) {
			sql.append(Util.getOrderSql(obj, type, aliases, null));
		} else {
			sql.append(" ORDER BY SF_GET_EP_SEQNO(").append(alias).append(".rowid), ").append(alias).append(".SEQ_NO");
		}
		return selectRows(debug(sql.toString()), null);
	}
}

package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.dao.ITransactionDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.ArrayList;
import java.util.List;

/**
 * Transactions (SYS.V$TRX), their locks (V$LOCK) and waits (V$TRXWAIT), the purge state (V$PURGE) and the command
 * and wait histories (V$CMD_HISTORY, V$WAIT_HISTORY). The dialog queries take a site: with one they read that site
 * of an MPP system, without one the connected site.
 */
@Service
public class TransactionDao extends BaseDao implements ITransactionDao {

	/**
	 * The commands by transaction, thread or session (each id only when given), oldest first: session, thread,
	 * transaction, command, time used (ms), start time, SQL text.
	 */
	@Override
	public List<SQLRow> getCMDHistory(Long trxId, Long threadId, Long sessionId, Long siteId) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT").append(siteHint(siteId))
				.append(" SESS_ID, THRD_ID, TRX_ID, CMD_TYPE, TIME_USED, START_TIME, SQL_TEXT FROM SYS.V$CMD_HISTORY")
				.append(" WHERE 100>99");
		condition(sql, params, "TRX_ID", trxId);
		condition(sql, params, "THRD_ID", threadId);
		condition(sql, params, "SESS_ID", sessionId);
		condition(sql, params, "SF_GET_EP_SEQNO(rowid)", siteId);
		sql.append(" ORDER BY START_TIME");
		return selectRows(debug(sql.toString()), params.toArray());
	}

	/** The purge state: objects to purge, whether the purge runs (Y/N), the timestamp it purges up to; null if none. */
	@Override
	public SQLRow getCurPurge(Long siteId) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT").append(siteHint(siteId))
				.append(" OBJ_NUM, IS_RUNNING, PURG_FOR_TS FROM SYS.V$PURGE WHERE 100>99");
		condition(sql, params, "SF_GET_EP_SEQNO(rowid)", siteId);
		List<SQLRow> rows = selectRows(debug(sql.toString()), params.toArray());
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The locks the transaction holds: address, transaction, type (TID/OBJECT), mode, table id, row id. */
	@Override
	public List<SQLRow> getLock(long trxId, Long siteId) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT").append(siteHint(siteId))
				.append(" ADDR, TRX_ID, LTYPE, LMODE, TABLE_ID, ROW_IDX FROM SYS.V$LOCK WHERE 100>99");
		condition(sql, params, "TRX_ID", trxId);
		condition(sql, params, "SF_GET_EP_SEQNO(rowid)", siteId);
		sql.append(" ORDER BY ADDR");
		return selectRows(debug(sql.toString()), params.toArray());
	}

	/**
	 * The transactions of every site, filtered and ordered through Util (set 7); without a sort by site, then id.
	 * Paged as the other DAOs page ("top offset, count").
	 */
	@Override
	public List<SQLRow> getTrxs(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum) {
		return selectRows(ViewQuery.columnSet(7, "SYS.V$TRX", "ID", filterCondList, obj, pageSize, pageNum,
				getMppHint()), null);
	}

	/**
	 * The waits of a transaction or thread (the one given), longest first, so that the first N rows are the top N by
	 * time: start time, wait object, wait event, wait time (ms).
	 */
	@Override
	public List<SQLRow> getWaitHistory(Long trxId, Long threadId, Long siteId) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT").append(siteHint(siteId))
				.append(" START_TIME, WAIT_OBJECT, WAIT_EVENT, WAIT_TIME FROM SYS.V$WAIT_HISTORY WHERE 100>99");
		condition(sql, params, "TRX_ID", trxId);
		condition(sql, params, "THRD_ID", threadId);
		condition(sql, params, "SF_GET_EP_SEQNO(rowid)", siteId);
		sql.append(" ORDER BY WAIT_TIME DESC");
		return selectRows(debug(sql.toString()), params.toArray());
	}

	/**
	 * The waits the transaction takes part in, both the transactions it waits for and those waiting for it: waiting
	 * transaction, transaction waited for, wait time (ms).
	 */
	@Override
	public List<SQLRow> getWaitTrx(long trxId, Long siteId) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT").append(siteHint(siteId))
				.append(" ID, WAIT_FOR_ID, WAIT_TIME FROM SYS.V$TRXWAIT WHERE (ID = ? OR WAIT_FOR_ID = ?)");
		params.add(trxId);
		params.add(trxId);
		condition(sql, params, "SF_GET_EP_SEQNO(rowid)", siteId);
		sql.append(" ORDER BY ID");
		return selectRows(debug(sql.toString()), params.toArray());
	}
}

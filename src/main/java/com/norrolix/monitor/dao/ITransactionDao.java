package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

/**
 * Transactions, locks, waits and purge.
 */
public interface ITransactionDao {

	List<SQLRow> getCMDHistory(Long trxId, Long threadId, Long sessionId, Long siteId);

	/** One row of the current purge state. */
	SQLRow getCurPurge(Long siteId);

	List<SQLRow> getLock(long trxId, Long siteId);

	/** Rows of column set 7. */
	List<SQLRow> getTrxs(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);

	List<SQLRow> getWaitHistory(Long trxId, Long threadId, Long siteId);

	List<SQLRow> getWaitTrx(long trxId, Long siteId);
}

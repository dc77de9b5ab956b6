package com.norrolix.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The filter and order fragments the DAOs append to their SQL, on the session column set of the newest servers
 * (aliases A, B, A split at columns 26 and 28, column 25 filtered by the DAO itself).
 */
class UtilTest {

	static final String[] ALIASES = { "A", "B", "A" };

	static final int[] SEPERATES = { 26, 28 };

	@Test
	void filterQualifiesEachColumnByItsRangeAndJoinsTheSites() {
		List<FilterCond> conds = List.of(new FilterCond(1, 2, "5"), new FilterCond(27, 4, "127.0"),
				new FilterCond(7, 8, "O'Neil"), new FilterCond(25, 1, "HOMOGENEOUS"), new FilterCond(9, 7,
						"2026-01-01 00:00:00"), new FilterCond(0, 1, "1"), new FilterCond(0, 1, "2"));
		assertEquals(" AND A.SESS_ID > '5' AND B.IP_ADDR LIKE '%127.0%' AND A.USER_NAME <> 'O''Neil'"
				+ " AND A.CREATE_TIME >= '2026-01-01 00:00:00'"
				+ " AND (SF_GET_EP_SEQNO(A.rowid) = '1' OR SF_GET_EP_SEQNO(A.rowid) = '2')",
				Util.getFilterSql(conds, 1002, ALIASES, new int[] { 25 }, SEPERATES));
		assertEquals("", Util.getFilterSql(List.of(), 1002, ALIASES, null, SEPERATES));
	}

	@Test
	void orderKeepsRowsGroupedBySite() {
		assertEquals(" ORDER BY SF_GET_EP_SEQNO(A.rowid),A.PORT_TYPE DESC",
				Util.getOrderSql(new OrderByObject(28, false), 1002, ALIASES, SEPERATES));
		assertEquals(" ORDER BY SF_GET_EP_SEQNO(rowid),SEQNO ASC", Util.getOrderSql(new OrderByObject(1, true), 3, null, null));
	}
}

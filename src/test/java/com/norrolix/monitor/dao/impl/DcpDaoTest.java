/*
 * Puts two pools and two instances into the DCP views. It passes one condition list to both DAO
 * calls: the pool list applies it, and the instance list returns every instance anyway.
 */
package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IDcpDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The DCP agent's pools and instances (6.9): the pool table's filter leaves the instances alone.
 */
class DcpDaoTest {

	@Test
	void aPoolConditionFiltersThePoolsButNotTheInstances() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("INSERT INTO SYS.V$DCP_CONNPOOL(POOL_ID, USER_NAME, DB_NAME, MIN_CONNS, MAX_CONNS, CUR_CONNS,"
					+ " IDLE_CONNS, BUSY_CONNS) VALUES (1, 'SYSDBA', 'NORROLIX', 2, 20, 5, 3, 2),"
					+ " (2, 'APP', 'NORROLIX', 5, 50, 9, 1, 8)",
					"INSERT INTO SYS.V$DCP_INST(INST_NAME, INST_HOST, INST_PORT, INST_STATUS, N_CONNS) VALUES"
							+ " ('NRX01', 'db1', 5236, 'OK', 7), ('NRX02', 'db2', 5236, 'OK', 7)");
			IDcpDao dao = DaoFactory.getDao(IDcpDao.class);
			List<FilterCond> app = List.of(new FilterCond(2, 1, "APP"));
			// Position 1 of a pool row is POOL_ID, so the equality on column 2 with APP leaves
			// pool 2 alone.
			assertEquals(List.of(2), dao.getDcpConnpool(app, null).stream().map(row -> row.getValue(1)).toList());
			// Both instances come back even though neither holds APP anywhere, so the pool
			// condition is not applied to them.
			assertEquals(List.of("NRX01", "NRX02"), dao.getDcpInsts(app, null).stream().map(row -> row.getValue(1)).toList());
		}
	}
}

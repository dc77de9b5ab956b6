/*
 * Inserts two DB links as another client and reads back through the DAO only the one whose host
 * matches a LIKE condition, checking its whole row.
 */
package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IDblinkDao;
import com.norrolix.monitor.model.FilterCond;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The DB link list (6.1).
 */
class DblinkDaoTest {

	@Test
	void linksFollowTheFilter() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("INSERT INTO SYS.V$DBLINK(ID, NAME, OWNER, LOGIN_NAME, HOST_NAME, PORT_NUM, LINK_TYPE, CREATE_TIME)"
					+ " VALUES (1, 'SALES', 'SYSDBA', 'REPORTER', 'db-sales', 5236, 'NORROLIX', TIMESTAMP '2024-06-01 10:00:00'),"
					+ " (2, 'HR', 'SYSDBA', 'HR', 'db-hr', 1521, 'ORACLE', TIMESTAMP '2024-06-02 10:00:00')");
			// Operator 4 is the LIKE '%sales%' of UtilTest on column 5, the host, so db-sales
			// matches and db-hr does not.
			List<SQLRow> links = DaoFactory.getDao(IDblinkDao.class).getDblinks(List.of(new FilterCond(5, 4, "sales")),
					null, 0, 0);
			assertEquals(1, links.size());
			// The inserted columns keep their order behind the leading site 1, with PORT_NUM read
			// as int and CREATE_TIME as Timestamp.
			assertArrayEquals(new Object[] { 1, 1, "SALES", "SYSDBA", "REPORTER", "db-sales", 5236, "NORROLIX",
					Timestamp.valueOf("2024-06-01 10:00:00") }, links.get(0).getValues());
		}
	}
}

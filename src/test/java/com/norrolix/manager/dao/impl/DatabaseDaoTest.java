/*
 * Tests the database DAO against a StandInDatabase that each test starts and try-with-resources
 * closes. Each test gets the DAO from DaoFactory and checks three things: the server version
 * passed at start, the instance status per MPP site, and the statistics update.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.model.Database;
import com.norrolix.monitor.StandInDatabase;

/**
 * The database facts of the connected server and of one MPP site, and the database statistics.
 */
class DatabaseDaoTest {

	@Test
	void databaseHasTheServerVersionAndStatus() throws Exception {
		try (StandInDatabase db = StandInDatabase.start("--version", "V8.1.3-130000trunc")) {
			Database database = DaoFactory.getDao(IDatabaseDao.class).getDatabase();
			assertEquals("V8.1.3-130000trunc", database.getServerVersion());
			assertEquals("OPEN", database.getInstanceStatus());
			assertEquals("NORROLIX", database.getName());
			assertEquals(8192, database.getPageSize());
		}
	}

	@Test
	void siteGivesThatSitesInstance() throws Exception {
		try (StandInDatabase db = StandInDatabase.start("--sites", "2")) {
			// Only site 2's instance row is set to MOUNT, so the next lines show that
			// getDatabase(2L) reads that site while null reads another site that is still OPEN.
			db.execute("UPDATE SYS.V$INSTANCE SET STATUS$ = 'MOUNT' WHERE SF_GET_EP_SEQNO(ROWID) = 2");
			IDatabaseDao dao = DaoFactory.getDao(IDatabaseDao.class);
			assertEquals("MOUNT", dao.getDatabase(2L).getInstanceStatus());
			assertEquals("OPEN", dao.getDatabase(null).getInstanceStatus());
		}
	}

	@Test
	void databaseStatisticsMeasureEveryTable() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			// MOD(X, 2) makes FLAG alternate between 1 and 0 over the 100 rows, so FLAG has two
			// distinct values and 2 is the expected selectivity.
			db.execute("CREATE TABLE T(ID INT, FLAG INT)", "INSERT INTO T SELECT X, MOD(X, 2) FROM SYSTEM_RANGE(1, 100)");
			DaoFactory.getDao(IDatabaseDao.class).updateDatabaseStatistic();
			assertEquals(2, db.first(
					"SELECT SELECTIVITY FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'T' AND COLUMN_NAME = 'FLAG'"));
		}
	}
}

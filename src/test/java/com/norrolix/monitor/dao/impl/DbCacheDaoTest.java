/*
 * Inserts one object into the dictionary object cache as another client, reads it back by name,
 * and checks that the pool list of every site holds a single row.
 */
package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IDbCacheDao;
import com.norrolix.monitor.model.FilterCond;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The dictionary object cache monitor: the pool and the objects in it.
 */
class DbCacheDaoTest {

	@Test
	void thePoolAndTheObjectsOfTheFilteredName() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("INSERT INTO SYS.V$DB_OBJECT_CACHE(OBJ_ID, OBJ_NAME, OBJ_TYPE, SCH_ID, N_REFERENCE, IN_USE, LOAD_TIME)"
					+ " VALUES (2001, 'ORDERS', 'TABLE', 2, 1, 'Y', TIMESTAMP '2024-05-02 08:00:00')");
			IDbCacheDao dao = DaoFactory.getDao(IDbCacheDao.class);
			List<SQLRow> objects = dao.getDbObjectCaches(List.of(new FilterCond(2, 1, "ORDERS")), null, 0, 0);
			assertEquals(1, objects.size());
			// The site number 1 comes first, then the seven inserted columns in order, with
			// LOAD_TIME read as a Timestamp equal to the inserted literal.
			assertArrayEquals(new Object[] { 1, 2001, "ORDERS", "TABLE", 2, 1, "Y",
					Timestamp.valueOf("2024-05-02 08:00:00") }, objects.get(0).getValues());
			// -1 asks for the pools of all sites; a single server has one, whose first of nine
			// values is site 1.
			List<SQLRow> pools = dao.getDbCache(null, -1);
			assertEquals(1, pools.size());
			assertEquals(9, pools.get(0).getValues().length);
			assertEquals(1, pools.get(0).getValue(0));
		}
	}
}

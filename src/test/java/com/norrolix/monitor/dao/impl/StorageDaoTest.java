package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IStorageDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The tablespace monitor's DAO: on a server whose data files have no REAL_FREE_SIZE (older servers) it asks again
 * for FREE_SIZE; a filter on the used share leaves out an offline tablespace, which has no share.
 */
class StorageDaoTest {

	@Test
	void withoutRealFreeSizeTheFreeSizeIsUsed() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("ALTER TABLE SYS.V$DATAFILE DROP COLUMN REAL_FREE_SIZE",
					"UPDATE SYS.V$DATAFILE SET FREE_SIZE = 512 WHERE GROUP_ID = 0");
			IStorageDao dao = DaoFactory.getDao(IStorageDao.class);
			assertEquals("75%", dao.getTableSpace(null, null, 0, 0).get(0).getValue(9));
			assertEquals("75%", dao.getDataFile(0, null).get(0).getValue(5));
		}
	}

	@Test
	void aUsedShareFilterLeavesOutAnOfflineTablespace() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("UPDATE SYS.V$TABLESPACE SET STATUS$ = 1 WHERE NAME = 'TEMP'");
			IStorageDao dao = DaoFactory.getDao(IStorageDao.class);
			assertEquals(List.of("SYSTEM", "ROLL", "MAIN"), dao.getTableSpace(List.of(new FilterCond(9, 3, "101")), null, 0, 0)
					.stream().map(row -> row.getValue(2)).toList());
		}
	}
}

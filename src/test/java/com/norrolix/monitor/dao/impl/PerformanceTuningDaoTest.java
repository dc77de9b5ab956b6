/*
 * Checks the tuning DAO on a fresh database from StandInDatabase in each test. The tests cover INI
 * parameters, the buffer pool hit ratio, data file resizing, index advice from a WHERE clause, and
 * the segment points of an index found through the table DAO. Each test opens its database in
 * try-with-resources, so the database is closed even when an assertion fails. One DAO instance
 * from DaoFactory serves every test and the mainFile helper.
 */
package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Index;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IPerformanceTuningDao;
import com.norrolix.monitor.model.DataFile;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The tuning wizards' figures and changes, and the DCP probe of a new connection.
 */
class PerformanceTuningDaoTest {

	/**
	 * Made with the test instance, before the test body starts its database.
	 */
	private final IPerformanceTuningDao dao = DaoFactory.getDao(IPerformanceTuningDao.class);

	@Test
	void dcpProbeReadsTheRunningValueOfEnableDcpMode() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			// The running value reads 0 first. After '1' is written straight into SYS.V$DM_INI,
			// the next call must return 1, so the value has to be read again on each call.
			assertEquals(0, dao.getParaValue(1, "ENABLE_DCP_MODE"));
			db.execute("UPDATE SYS.V$DM_INI SET PARA_VALUE = '1' WHERE PARA_NAME = 'ENABLE_DCP_MODE'");
			assertEquals(1, dao.getParaValue(1, "ENABLE_DCP_MODE"));
		}
	}

	@Test
	void staticSettingChangesOnlyTheIniFileValue() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			// Writing with 2 and reading with 2 gives 16, while reading with 1 still gives 8, so
			// the write touched only the file value. The lower-case "keep" must match the name
			// written as "KEEP".
			dao.setParaValue(2, "KEEP", 16);
			assertEquals(16, dao.getParaValue(2, "keep"));
			assertEquals(8, dao.getParaValue(1, "keep"));
		}
	}

	@Test
	void poolWithoutReadsHasNoHitRatio() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			// With both read counts at zero there is nothing to divide by. The test expects the
			// ratio in value 2 to be NaN, not zero or an error.
			db.execute("UPDATE SYS.V$BUFFERPOOL SET N_LOGIC_READS = 0, N_PHY_READS = 0 WHERE NAME = 'KEEP'");
			SQLRow keep = dao.getBufferPool(null, false).get(1);
			assertEquals("KEEP", keep.getValue(0));
			assertTrue(Double.isNaN((Double) keep.getValue(2)));
		}
	}

	@Test
	void dataFileIsResizedUnlessItsPagesInUseDoNotFit() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			DataFile main = mainFile();
			// MAIN starts at 128. Doubling it to 256 with the same pages in use must halve the
			// used share, for example 0.4 to 0.2. The old share is still held by main, which was
			// fetched before the resize.
			assertEquals(128, main.getFileSize());
			main.setFileSize(256);
			dao.modifyDataFileSize(main);
			assertEquals(256, mainFile().getFileSize());
			assertEquals(main.getFileUseRatio() / 2, mainFile().getFileUseRatio(), 0.001);
			// Ten is below what MAIN already uses, so the DAO must refuse with DataAccessException
			// rather than shrink the file.
			main.setFileSize(10);
			assertThrows(DataAccessException.class, () -> dao.modifyDataFileSize(main));
		}
	}

	@Test
	void adviceNamesTheWhereColumnsOfATableNoIndexServes() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("CREATE TABLE T(ID INT, A INT, B INT)", "CREATE INDEX T_A ON T(A)");
			// B and ID have no index, so both are named as schema.table(columns). They follow the
			// table's column order (ID before B), not the WHERE order. The lower-case names and
			// trailing semicolon are accepted.
			assertEquals(List.of("PUBLIC.T(ID,B)"), dao.getAdviceInfos("select id from t where b = 1 or id > 2;"));
			// A is served by T_A, so the AND query gets no advice even though B has no index.
			assertEquals(List.of(), dao.getAdviceInfos("select id from t where a = 1 and b = 2"));
			assertEquals(List.of("T_A"), dao.getIndexsByTableName("PUBLIC", "T"));
		}
	}

	@Test
	void segmentsAreTheLeafPagesOfTheIndexOfTheTableDao() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("CREATE TABLE T(ID INT)", "CREATE INDEX T_ID ON T(ID)",
					"INSERT INTO T SELECT X FROM SYSTEM_RANGE(1, 1000)");
			// The index id comes from the table DAO, so the two DAOs must agree on index ids.
			Index index = DaoFactory.getDao(ITableDao.class).getTableIndexes(StandInDatabase.table("PUBLIC", "T")).get(0);
			Map<Double, Double> points = dao.getSegmentInfo(index.getId());
			// A thousand rows give more than one point. The first key is 1.0, and every used share
			// lies in (0, 1].
			assertTrue(points.size() > 1);
			assertEquals(1.0, points.keySet().iterator().next());
			assertTrue(points.values().stream().allMatch(used -> used > 0 && used <= 1));
		}
	}

	/**
	 * The data file of tablespace MAIN from the unfiltered list. get() throws, and so fails the
	 * test, if no such file exists.
	 */
	private DataFile mainFile() {
		return dao.getDataFile(null).stream().filter(f -> f.getTableSpace().getName().equals("MAIN")).findFirst().get();
	}
}

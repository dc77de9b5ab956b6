/*
 * Checks the redo log package DAO on a database started with two sites: the package list and the
 * summary row, both filtered to site 2.
 */
package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IRlogPkgDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The redo log package monitor of an MPP system, filtered on one site.
 */
class RlogPkgDaoTest {

	@Test
	void packagesAndTheirStatisticsOfTheFilteredSite() throws Exception {
		try (StandInDatabase db = StandInDatabase.start("--sites", "2")) {
			// The site sits in the ROWID bits from 48 up. So site2 + 1 and site2 + 2 are rows of
			// site 2, while ROWID 1 belongs to another site and must be left out.
			long site2 = 2L << 48;
			db.execute("DELETE FROM SYS.V$RLOG_PKG", "INSERT INTO SYS.V$RLOG_PKG(ROWID, SEQ_NO, DB_MAGIC, MIN_LSN, MAX_LSN,"
					+ " PKG_LEN, DATA_LEN, ENCRYPT_FLAG, COMPRESS_FLAG) VALUES (" + (site2 + 1) + ", 7, 99, 100, 120, 4096,"
					+ " 4032, 'N', 'N'), (" + (site2 + 2) + ", 8, 99, 121, 150, 3072, 5000, 'N', 'Y'),"
					+ " (1, 9, 99, 151, 160, 1024, 960, 'Y', 'N')");
			IRlogPkgDao dao = DaoFactory.getDao(IRlogPkgDao.class);
			// The condition on column 0, which holds the site in the rows below, keeps site 2
			// only.
			List<FilterCond> onSite2 = List.of(new FilterCond(0, 1, "2"));
			List<SQLRow> packages = dao.getRlogPkgs(onSite2, null, 0, 0);
			assertEquals(2, packages.size());
			// Value 0 shows the site taken from the ROWID rather than the ROWID itself. Sequence,
			// magic and LSNs come back as Long, the two lengths as Integer.
			assertArrayEquals(new Object[] { 2, 8L, 99L, 121L, 150L, 3072, 5000, "N", "Y" }, packages.get(1).getValues());
			List<SQLRow> stats = dao.getRlogPkgStats(onSite2, null, 0, 0);
			assertEquals(1, stats.size());
			// Traced from the two site-2 rows: 2 packages, total length 4096 + 3072 = 7168,
			// average 3584, largest 4096. The last two values (1 and 0) match one compressed
			// package and no encrypted one.
			assertArrayEquals(new Object[] { 2, 2L, 7168L, 3584L, 4096, 1L, 0L }, stats.get(0).getValues());
		}
	}
}

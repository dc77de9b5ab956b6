package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IDmWatcherDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The instance-mode and archive-type probes that decide the standby nodes, and the recovery status list.
 */
class DmWatcherDaoTest {

	@Test
	void instanceModeIsNormalUntilTheServerBecomesAPrimary() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			IDmWatcherDao dao = DaoFactory.getDao(IDmWatcherDao.class);
			assertEquals("NORMAL", dao.getInstanceMode());
			// The change is made over another connection, and the next call sees it, so the probe
			// reads the view again each time.
			db.execute("UPDATE SYS.V$INSTANCE SET MODE$ = 'PRIMARY'");
			assertEquals("PRIMARY", dao.getInstanceMode());
		}
	}

	@Test
	void archTypeLeavesOutTheLocalArchiveAndAsyncDestinations() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			IDmWatcherDao dao = DaoFactory.getDao(IDmWatcherDao.class);
			// With no archive destination at all the probe gives null.
			assertNull(dao.getArchTypeExceptAsync());
			db.execute("INSERT INTO SYS.V$DM_ARCH_INI(ARCH_DEST, ARCH_TYPE) VALUES ('/arch', 'LOCAL'), ('A', 'ASYNC')");
			// LOCAL and ASYNC destinations alone still give null, since both types are skipped.
			assertNull(dao.getArchTypeExceptAsync());
			db.execute("INSERT INTO SYS.V$DM_ARCH_INI(ARCH_DEST, ARCH_TYPE) VALUES ('B', 'REALTIME')");
			// Once a REALTIME destination exists, its type is what the probe returns.
			assertEquals("REALTIME", dao.getArchTypeExceptAsync());
		}
	}

	@Test
	void recoverStatusRowsStartWithTheSiteAndFollowTheFilter() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("INSERT INTO SYS.V$RECOVER_STATUS(ARCH_DEST, ARCH_TYPE, RECOVER_STATUS, SEND_LSN, APPLY_LSN) VALUES"
					+ " ('S1', 'REALTIME', 'RUNNING', 900, 880), ('S2', 'REALTIME', 'FAILED', 700, 700)");
			List<FilterCond> running = List.of(new FilterCond(3, 1, "RUNNING"));
			// Column 3 with operator 1 is the equality on RECOVER_STATUS, so only the RUNNING row
			// of S1 is kept.
			var rows = DaoFactory.getDao(IDmWatcherDao.class).getRecoverStatus(running, null, 0, 0);
			assertEquals(1, rows.size());
			// Site 1 leads, then the five inserted columns with the LSNs as long; the two columns
			// the insert left empty come back null.
			assertArrayEquals(new Object[] { 1, "S1", "REALTIME", "RUNNING", 900L, 880L, null, null },
					rows.get(0).getValues());
		}
	}
}

/*
 * Inserts one captured statement, then switches capture on and off through the DAO. After each
 * step it checks the state probe and the first value of the capture list's first row.
 */
package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IOtherDao;

import org.junit.jupiter.api.Test;

/**
 * The SQL capture switched on and off, as the capture dialog and the capture list see it.
 */
class OtherDaoTest {

	@Test
	void captureStartsAndStops() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("INSERT INTO SYS.V$CAPTURE(SEQ_NO, TRX_ID, SQL_TEXT, SESS_ID, TIME_USED, CAPTURE_FILE)"
					+ " VALUES (1, 5, 'select 1', 6, 2, '/tmp/capture')");
			IOtherDao dao = DaoFactory.getDao(IOtherDao.class);
			// Capture reads as off even with a row already in SYS.V$CAPTURE, so the probe does not
			// go by the rows.
			assertFalse(dao.isCaptureStart(null));

			dao.startCapture("/tmp/capture", 600);
			assertTrue(dao.isCaptureStart(null));
			// The first value of the list is the text "1" while capture runs and "0" after
			// stopCapture, not a number.
			assertEquals("1", dao.getCapture(null, null).get(0).getValue(0));

			dao.stopCapture();
			assertFalse(dao.isCaptureStart(null));
			assertEquals("0", dao.getCapture(null, null).get(0).getValue(0));
		}
	}
}

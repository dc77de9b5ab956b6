package com.norrolix.monitor.service.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.model.BufferPerformance;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.Index;
import com.norrolix.monitor.service.IPerformanceService;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The buffer pool counters and the alert index values the performance service reads from the stand-in.
 */
class PerformanceServiceTest {

	/**
	 * Looked up whenever JUnit creates a test instance, which by default happens once per test
	 * method.
	 */
	IPerformanceService service = ServiceLocator.getService(IPerformanceService.class);

	@Test
	void bufferCountersAreTheRatiosOfTheChosenPool() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("UPDATE SYS.V$BUFFERPOOL SET N_PAGES = 1000, FREE = 250, N_DIRTY = 100, N_FIXED = 10, RAT_HIT = 0.9"
					+ " WHERE NAME = 'KEEP'");
			BufferPerformance keep = new BufferPerformance("KEEP");
			keep.setId("1");
			List<Counter> counters = service.getBufferCounters();
			service.getCounterValues(counters, keep, null);
			// getCounterValues filled the list's own counters, in the list's order: RAT_HIT 0.9,
			// then 1 - FREE/N_PAGES = 1 - 250/1000 = 0.75, N_DIRTY/N_PAGES = 100/1000 = 0.1 and
			// N_FIXED/N_PAGES = 10/1000 = 0.01.
			assertArrayEquals(new double[] { 0.9, 0.75, 0.1, 0.01 },
					counters.stream().mapToDouble(Counter::getValue).toArray(), 1e-9);
		}
	}

	@Test
	void sessionIndexCountsTheClientSessions() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			Index[] sessions = service.getAllIndexes().stream().filter(index -> index.getName().equals("SESSION_COUNT"))
					.toArray(Index[]::new);
			// One session is counted before any other client; the second session from db.connect
			// must raise the count to 2.
			assertEquals(1, service.getIndexValues(sessions)[0]);
			Session other = db.connect("SYSDBA", "SYSDBA");
			assertEquals(2, service.getIndexValues(sessions)[0]);
			other.close();
		}
	}
}

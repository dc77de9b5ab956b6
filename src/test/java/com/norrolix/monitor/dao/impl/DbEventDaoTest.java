package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IDbEventDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The wait events of the server (6.2).
 */
class DbEventDaoTest {

	@Test
	void eventsOfAClassSortedByWaits() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			// Column 3 is the class; OrderByObject(4, false) gives DESC as in UtilTest, so 1830
			// waits sorts ahead of 214. Comparing the Arrays.toString text also fixes the scale of
			// the last value.
			var rows = DaoFactory.getDao(IDbEventDao.class).getDbEvents(List.of(new FilterCond(3, 1, "User I/O")),
					new OrderByObject(4, false), 0, 0);
			assertEquals(List.of("[1, 1, data page read, User I/O, 1830, 2196, 1.20]",
					"[1, 2, data page multi read, User I/O, 214, 707, 3.30]"),
					rows.stream().map(row -> Arrays.toString(row.getValues())).toList());
		}
	}
}

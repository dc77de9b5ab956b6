/*
 * Inserts one buffer pool row as another client, then reads it back through the buffer DAO
 * filtered by name and checks the whole row value by value.
 */
package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IBufferDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The buffer pool list of the buffer monitor.
 */
class BufferDaoTest {

	@Test
	void poolsOfTheFilteredNameComeAsColumnSet9() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("INSERT INTO SYS.V$BUFFERPOOL(ID, NAME, PAGE_SIZE, N_PAGES, N_FIXED, FREE, N_DIRTY, N_CLEAR,"
					+ " TOTAL_SIZE, N_LOGIC_READS, N_DISCARD, N_PHY_READS, RAT_HIT)"
					+ " VALUES (7, 'TEST', 8192, 256, 1, 200, 6, 50, 2, 1000, 3, 40, 0.96)");
			// Column 2 of the filter is the same position that holds NAME in the returned row, and
			// operator 1 compares it for equality with TEST.
			List<SQLRow> rows = DaoFactory.getDao(IBufferDao.class).getBufferPool(List.of(new FilterCond(2, 1, "TEST")),
					null, 0, 0);
			assertEquals(1, rows.size());
			// The row starts with 1, the site number of a single server, ahead of the thirteen
			// inserted columns; the expected boxes fix which columns are read as int, long and
			// double.
			assertArrayEquals(new Object[] { 1, 7, "TEST", 8192, 256L, 1L, 200L, 6L, 50L, 2L, 1000L, 3L, 40L, 0.96 },
					rows.get(0).getValues());
		}
	}
}

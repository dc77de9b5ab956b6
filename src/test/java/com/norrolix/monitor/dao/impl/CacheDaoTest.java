/*
 * Runs a statement twice as another client so that the server's cache holds it. It then goes from
 * the cache items to the cached SQL and on to its plan, each step taking an id from the row before
 * it. A second test reads the pool row for all sites, for one site, and under conditions on its
 * columns.
 */
package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.ICacheDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The cache monitor: the pool, its items and the statements, plans and result sets they hold.
 */
class CacheDaoTest {

	@Test
	void aStatementThatRanIsCachedWithItsPlan() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			String statement = "SELECT NAME FROM SYS.V$TABLESPACE WHERE ID = 4";
			db.execute(statement, statement);
			ICacheDao dao = DaoFactory.getDao(ICacheDao.class);
			List<SQLRow> items = dao.getCacheItem(List.of(new FilterCond(2, 1, "SQL")), null, 0, 0);
			// Each item's id at position 1 leads to its cached SQL; the first SQL row whose text
			// at position 1 equals the statement is kept, and orElseThrow fails the test when no
			// item holds it.
			SQLRow sql = items.stream().map(item -> dao.getCacheSQL((Long) item.getValue(1), null).get(0))
					.filter(row -> statement.equals(row.getValue(1))).findFirst().orElseThrow();
			// Position 2 of the SQL row is the key the plan lookup takes.
			SQLRow plan = dao.getCachePln((Long) sql.getValue(2), null).get(0);
			assertEquals(19, plan.getValues().length);
			assertEquals(List.of(statement, "SELECT", 2, 1), List.of(plan.getValue(1), plan.getValue(5),
					plan.getValue(9), plan.getValue(10)));
		}
	}

	@Test
	void poolOfOneSiteOrOfAllWithConditionsOnItsColumns() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			ICacheDao dao = DaoFactory.getDao(ICacheDao.class);
			// -1 asks for every site: a single server gives one pool row of 11 values, site 1
			// gives that row, and site 2, which it lacks, gives none.
			assertEquals(11, dao.getScpCache(null, -1).get(0).getValues().length);
			assertEquals(1, dao.getScpCache(null, 1).size());
			assertEquals(0, dao.getScpCache(null, 2).size());
			// Operator 4 is a LIKE, so CACHE found anywhere in column 1 keeps the row, while
			// column 5 equal to "1" matches nothing.
			assertEquals(1, dao.getScpCache(List.of(new FilterCond(1, 4, "CACHE")), -1).size());
			assertEquals(0, dao.getScpCache(List.of(new FilterCond(5, 3, "1")), -1).size());
		}
	}
}

/*
 * Checks that the explain-plan DAO returns a select's plan naming its table, quoted and
 * schema-qualified, against a database opened and closed around the test.
 */
package com.norrolix.tool.dao.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.tool.dao.IExplainPlanDao;

/**
 * The plan of a statement as the server explains it.
 */
class ExplainPlanDaoTest {

	@Test
	void planOfASelectNamesItsTable() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("CREATE TABLE ORDERS(ID INT PRIMARY KEY, CUSTOMER INT)");
			String plan = DaoFactory.getDao(IExplainPlanDao.class).getExplainPlan("select * from ORDERS where ID = 1;");
			// The plan is also the failure message, so a failing run shows the whole plan text.
			assertTrue(plan.contains("\"PUBLIC\".\"ORDERS\""), plan);
		}
	}
}

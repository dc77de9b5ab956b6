/*
 * Checks the SQL history DAO. Statements a client ran show up in the history, and statements
 * starting with the tool prefix are hidden unless the filter's showMonitorSQL is set. A
 * statement's execution nodes are read by ids its history row carries, both from the node history
 * and from the current node list.
 */
package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.ISqlDao;
import com.norrolix.monitor.model.SqlFilter;
import com.norrolix.tool.Globals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The SQL history the stand-in records of every client, with the tool filter that hides the monitor's own SQL, and
 * the execution nodes of a statement from H2's plan.
 */
class SqlDaoTest {

	@Test
	void historyHidesTheMonitorsOwnSqlUnlessAskedAndListsTheNodes() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("CREATE TABLE T(ID INT PRIMARY KEY, V INT)", "SELECT V FROM T WHERE ID = 1 ORDER BY V");
			ISqlDao dao = DaoFactory.getDao(ISqlDao.class);
			// The result is unused. The call makes the DAO run its own SQL, which gives the later
			// query with showMonitorSQL a tool-prefixed row to find.
			dao.getSqlHistory(null, null, null, 0, 0);

			List<SQLRow> client = dao.getSqlHistory(null, new SqlFilter(), null, 0, 0);
			List<Object> texts = client.stream().map(row -> row.getValue(4)).toList();
			// Sorted before comparing, since the history's order is not relied on. A default
			// SqlFilter leaves exactly the two client statements.
			assertEquals(List.of("CREATE TABLE T(ID INT PRIMARY KEY, V INT)", "SELECT V FROM T WHERE ID = 1 ORDER BY V"),
					texts.stream().sorted().toList());
			SqlFilter monitor = new SqlFilter();
			monitor.setShowMonitorSQL(true);
			List<SQLRow> all = dao.getSqlHistory(null, monitor, null, 0, 0);
			assertTrue(all.stream().anyMatch(row -> ((String) row.getValue(4)).startsWith(Globals.getToolPrefix(1))));

			SQLRow select = client.get(texts.indexOf("SELECT V FROM T WHERE ID = 1 ORDER BY V"));
			// Value 10 of the history row, a String, is the id getSqlNodeHistory takes. Value 14
			// is the id getCurSqlNode takes.
			List<SQLRow> nodes = dao.getSqlNodeHistory(Long.parseLong((String) select.getValue(10)), null);
			assertEquals("NSET", nodes.get(0).getValue(1));
			// NSET comes first in the node list. The whole set of node names is compared sorted,
			// so their order beyond the first does not matter.
			assertEquals(List.of("CSEK", "NSET", "PRJT", "SLCT", "SORT"), nodes.stream().map(row -> (String) row.getValue(1)).sorted().toList());
			assertEquals("NSET", dao.getCurSqlNode(Long.parseLong((String) select.getValue(14)), null).get(0).getValue(1));
		}
	}
}

/*
 * Tests the table DAO on a fresh StandInDatabase per test, built by the SHOP script. The tests
 * cover listing tables and their indexes and rebuilding every index without losing names or
 * constraints. They also cover refusing to rebuild a primary key that another table references,
 * and column statistics.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.monitor.StandInDatabase;

/**
 * The tables and indexes of a schema, rebuilding indexes and the table statistics.
 */
class TableDaoTest {

	/**
	 * ORDERS gets three indexes: the primary key on ID, the unique one on CODE and IX_CUSTOMER;
	 * ITEM_VIEW is a view, and its absence from the table names shows that views are left out.
	 */
	private static final String[] SHOP = { "CREATE SCHEMA SHOP",
			"CREATE TABLE SHOP.ORDERS(ID INT PRIMARY KEY, CODE VARCHAR UNIQUE, CUSTOMER INT)",
			"CREATE INDEX SHOP.IX_CUSTOMER ON SHOP.ORDERS(CUSTOMER)", "CREATE TABLE SHOP.ITEMS(ID INT)",
			"CREATE VIEW SHOP.ITEM_VIEW AS SELECT * FROM SHOP.ITEMS" };

	/**
	 * JUnit makes a new instance for each test by default, so each test gets this DAO through
	 * DaoFactory.
	 */
	private final ITableDao dao = DaoFactory.getDao(ITableDao.class);

	@Test
	void userTablesAndTheirIndexes() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute(SHOP);
			Schema shop = new Schema();
			shop.setName("SHOP");
			assertEquals(List.of("ITEMS", "ORDERS"), dao.getTableNames("SHOP", 2));
			List<Table> tables = dao.getTables(shop, "ORD%", 2, true);
			assertEquals(List.of("ORDERS"), tables.stream().map(Table::getName).toList());
			List<Index> indexes = dao.getTableIndexes(tables.get(0));
			assertEquals(3, indexes.size());
			// The tests rely on a fixed index order: IX_CUSTOMER at position 1 here, and the
			// primary key at position 2 in referencedKeyIsNotRebuilt.
			assertEquals("SHOP.IX_CUSTOMER", indexes.get(1).getFullName());
		}
	}

	@Test
	void rebuiltIndexesKeepTheirNamesAndConstraints() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute(SHOP);
			db.execute("INSERT INTO SHOP.ORDERS VALUES (1, 'A', 7)");
			Table orders = StandInDatabase.table("SHOP", "ORDERS");
			// Names are taken before the rebuilds so they can be compared with the names
			// afterwards.
			List<String> names = dao.getTableIndexes(orders).stream().map(Index::getName).toList();
			for (Index index : dao.getTableIndexes(orders)) {
				dao.rebuildIndex(index);
			}
			assertEquals(names, dao.getTableIndexes(orders).stream().map(Index::getName).toList());
			// A second row with CODE 'A' must still be refused after the rebuild, which shows the
			// unique constraint survived it.
			assertThrows(SQLException.class, () -> db.execute("INSERT INTO SHOP.ORDERS VALUES (2, 'A', 7)"));
		}
	}

	@Test
	void referencedKeyIsNotRebuilt() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute(SHOP);
			// LINES references ORDERS(ID), so the primary key is in use by a foreign key.
			db.execute("CREATE TABLE SHOP.LINES(ORDER_ID INT REFERENCES SHOP.ORDERS(ID))");
			Table orders = StandInDatabase.table("SHOP", "ORDERS");
			Index primaryKey = dao.getTableIndexes(orders).get(2);
			assertThrows(DataAccessException.class, () -> dao.rebuildIndex(primaryKey));
			// The failed rebuild must leave the key in place under its old name.
			assertEquals(primaryKey.getName(), dao.getTableIndexes(orders).get(2).getName());
		}
	}

	@Test
	void tableStatisticsMeasureItsColumns() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute(SHOP);
			// MOD(X, 2) gives CUSTOMER two distinct values over 100 rows, hence the expected
			// selectivity of 2.
			db.execute("INSERT INTO SHOP.ORDERS SELECT X, 'C' || X, MOD(X, 2) FROM SYSTEM_RANGE(1, 100)");
			dao.updateTableStatistic(StandInDatabase.table("SHOP", "ORDERS"), true, false, false);
			assertEquals(2, db.first(
					"SELECT SELECTIVITY FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'ORDERS' AND COLUMN_NAME = 'CUSTOMER'"));
		}
	}
}

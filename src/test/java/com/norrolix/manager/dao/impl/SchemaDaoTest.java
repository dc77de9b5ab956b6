/*
 * Checks that, after one schema is created, the DAO lists the schema names as exactly PUBLIC and
 * SHOP in that order, with no system schemas among them.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.monitor.StandInDatabase;

/**
 * The user schemas, without the system ones.
 */
class SchemaDaoTest {

	@Test
	void schemasAreTheUsersOnes() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("CREATE SCHEMA SHOP");
			assertEquals(List.of("PUBLIC", "SHOP"), DaoFactory.getDao(ISchemaDao.class).getSchemaNames());
		}
	}
}

package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IDatabaseDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The database and instance information (5.4) of an MPP server, whose filter picks sites.
 */
class DatabaseDaoTest {

	@Test
	void databaseOfTheFilteredSiteAndTheInstancesOfAllSitesShowNameVersionAndStatus() throws Exception {
		try (StandInDatabase db = StandInDatabase.start("--sites", "2", "--version", "V8.1.3-130000")) {
			IDatabaseDao dao = DaoFactory.getDao(IDatabaseDao.class);
			// Column 0 is the site: as UtilTest shows, conditions on it become SF_GET_EP_SEQNO
			// tests, so "2" keeps site 2 only.
			List<SQLRow> databases = dao.getDatabase(List.of(new FilterCond(0, 1, "2")), null);
			assertEquals(1, databases.size());
			Object[] database = databases.get(0).getValues();
			// Only positions 0, 1, 2 and 5 are compared; the rest of the database row is left
			// unchecked.
			assertEquals(List.of(2, "NORROLIX", "0x7000c", 4), List.of(database[0], database[1], database[2], database[5]));
			List<SQLRow> instances = dao.getInstance(null, null);
			assertEquals(2, instances.size());
			// With no filter and no order the instances come in site order, so site s sits at
			// index s - 1 with the version the server was started with.
			for (int site = 1; site <= 2; site++) {
				Object[] instance = instances.get(site - 1).getValues();
				assertEquals(List.of(site, "V8.1.3-130000", "OPEN", "NORMAL"),
						List.of(instance[0], instance[3], instance[5], instance[6]));
			}
		}
	}
}

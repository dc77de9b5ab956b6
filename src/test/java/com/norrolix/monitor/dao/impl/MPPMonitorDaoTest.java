package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IMPPMonitorDao;
import com.norrolix.monitor.model.Counter;
import com.norrolix.monitor.model.MPPHost;
import com.norrolix.monitor.model.MPPSite;
import com.norrolix.monitor.model.MPPSiteInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The sites every monitor form reads, the rows of a table per site (9.2) and the mails between the sites (9.1).
 */
class MPPMonitorDaoTest {

	@Test
	void aSingleServerHasNoSites() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			assertTrue(DaoFactory.getDao(IMPPMonitorDao.class).getSites().isEmpty());
		}
	}

	@Test
	void anMppServerListsItsSitesOnOneHost() throws Exception {
		try (StandInDatabase db = StandInDatabase.start("--sites", "3")) {
			IMPPMonitorDao dao = DaoFactory.getDao(IMPPMonitorDao.class);
			List<MPPSite> sites = dao.getSites();
			assertEquals(List.of("SITE1", "SITE2", "SITE3"), sites.stream().map(MPPSite::getName).toList());
			assertEquals("2", sites.get(1).getId());
			assertEquals(db.server.getPort(), sites.get(1).getPort());
			assertEquals("OK", sites.get(1).getState());
			List<MPPHost> hosts = dao.getMppHosts();
			assertEquals(1, hosts.size());
			assertEquals(3, hosts.get(0).getMppSites().size());
		}
	}

	@Test
	void rowsOfATableAreSpreadOverTheSites() throws Exception {
		try (StandInDatabase db = StandInDatabase.start("--sites", "3")) {
			db.execute("CREATE TABLE PUBLIC.ORDERS(ID INT PRIMARY KEY)", "INSERT INTO PUBLIC.ORDERS SELECT X FROM SYSTEM_RANGE(1, 30)");
			List<Counter> counters = new ArrayList<Counter>();
			// Each counter names a site by its category "1" to "3", and getRecordCountBySite gives
			// back counters carrying each site's row count.
			for (String site : List.of("1", "2", "3")) {
				Counter counter = new Counter();
				counter.setCategory(site);
				counters.add(counter);
			}
			double total = 0;
			for (Counter counter : DaoFactory.getDao(IMPPMonitorDao.class)
					.getRecordCountBySite(StandInDatabase.table("PUBLIC", "ORDERS"), counters)) {
				// Every site holds some of the 30 rows but not all of them, and the counts sum to
				// 30, so no row is missed or counted twice.
				assertTrue(counter.getValue() > 0 && counter.getValue() < 30);
				total += counter.getValue();
			}
			assertEquals(30, total);
		}
	}

	@Test
	void mailsBetweenTheSitesGrowWithTheStatementsRun() throws Exception {
		try (StandInDatabase db = StandInDatabase.start("--sites", "3")) {
			IMPPMonitorDao dao = DaoFactory.getDao(IMPPMonitorDao.class);
			List<MPPSiteInfo> before = dao.getSiteInfo();
			db.execute("SELECT 1", "SELECT 2");
			List<MPPSiteInfo> after = dao.getSiteInfo();
			assertEquals(List.of("SITE1", "SITE2", "SITE3"), after.stream().map(MPPSiteInfo::getSiteName).toList());
			// Two statements run over another connection raise SITE1's mail count to SITE3 by at
			// least two.
			assertTrue(after.get(0).getMailMap().get("SITE3") - before.get(0).getMailMap().get("SITE3") >= 2);
			// The SITE1 to SITE3 count equals the SITE3 to SITE1 count, while SITE2 to SITE3 stays
			// at 0L.
			assertEquals(after.get(0).getMailMap().get("SITE3"), after.get(2).getMailMap().get("SITE1"));
			assertEquals(0L, after.get(1).getMailMap().get("SITE3"));
		}
	}
}

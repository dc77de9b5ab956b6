/*
 * Checks the DCR probe as null on a fresh server and then on a configured one, and the endpoint
 * list filtered down to one group. Each test inserts its rows as another client on a server of its
 * own.
 */
package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IDcrCfgDao;
import com.norrolix.monitor.model.DcrInfo;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The DCR probe that decides the DCR node, and the endpoints of one group.
 */
class DcrCfgDaoTest {

	@Test
	void dcrInfoIsNullWithoutDcrConfiguration() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			IDcrCfgDao dao = DaoFactory.getDao(IDcrCfgDao.class);
			// A fresh server has no row in SYS.V$DCR_INFO, so the probe gives null.
			assertNull(dao.getDcrInfo());
			db.execute("INSERT INTO SYS.V$DCR_INFO(VERSION$, N_GROUP, VTD_PATH, UDP_FLAG, UDP_OGUID)"
					+ " VALUES (3, 2, '/dev/vtd', 1, 63635)");
			DcrInfo info = dao.getDcrInfo();
			// N_GROUP comes back as a number through getnGroup, while UDP_OGUID, inserted as
			// 63635, is read as the string "63635" through getUpdOguid.
			assertEquals(2, info.getnGroup());
			assertEquals("63635", info.getUpdOguid());
		}
	}

	@Test
	void endpointsAreThoseOfTheSelectedGroup() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("INSERT INTO SYS.V$DCR_EP(GROUP_NAME, EP_NAME, EP_SEQNO) VALUES"
					+ " ('GRP_CSS', 'CSS0', 0), ('GRP_ASM', 'ASM0', 0), ('GRP_CSS', 'CSS1', 1)");
			// Column 0 is the group name: both GRP_CSS endpoints come back with their names at
			// position 1, CSS0 then CSS1, and the GRP_ASM one is left out.
			var rows = DaoFactory.getDao(IDcrCfgDao.class).getDcrEps(List.of(new FilterCond(0, 1, "GRP_CSS")), null, 0, 0);
			assertEquals(List.of("CSS0", "CSS1"), rows.stream().map(r -> r.getValue(1)).toList());
		}
	}
}

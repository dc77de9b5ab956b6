package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IAsmDao;
import com.norrolix.monitor.model.AsmAttr;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The ASM probe that decides the ASM node, and the files of one disk group.
 */
class AsmDaoTest {

	@Test
	void asmAttrIsNullWithoutAsm() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			IAsmDao dao = DaoFactory.getDao(IAsmDao.class);
			// A fresh server has no row in SYS.V$ASMATTR, so the probe gives null rather than an
			// empty attribute object.
			assertNull(dao.getAsmAttr());
			db.execute("INSERT INTO SYS.V$ASMATTR(AU_SIZE, EXTENT_SIZE, LOCAL_CODE, LOCAL_LANG, USE_SHM)"
					+ " VALUES (1048576, 4, 'UTF-8', 'EN', 'true')");
			AsmAttr attr = dao.getAsmAttr();
			// AU_SIZE is inserted as the number 1048576 but comes back as the string "1048576".
			assertEquals("1048576", attr.getAuSize());
			assertEquals("true", attr.getUseShm());
		}
	}

	@Test
	void filesAreThoseOfTheSelectedGroup() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			db.execute("INSERT INTO SYS.V$ASMFILE(NAME, FILE_ID, TYPE$, TOTAL_SIZE, GROUP_ID) VALUES"
					+ " ('+DATA/a.dbf', 1, 'DATA', 64, 0), ('+LOG/b.log', 1, 'LOG', 32, 1), ('+DATA/c.dbf', 2, 'DATA', 16, 0)");
			// Operator 1 is the equality of UtilTest, here on the group, so "0" keeps both group 0
			// files and leaves out the +LOG file of group 1; null stands for no order.
			var rows = DaoFactory.getDao(IAsmDao.class).getAsmFiles(List.of(new FilterCond(6, 1, "0")), null, 0, 0);
			assertEquals(List.of("+DATA/a.dbf", "+DATA/c.dbf"), rows.stream().map(r -> r.getValue(0)).toList());
		}
	}
}

/*
 * Reads INI parameters through the DAO's name filter and writes them with setParaValue. The writes
 * are checked over a second JDBC connection that reads the three value columns of SYS.V$DM_INI.
 * Each test runs on its own server, so no write carries over into another test.
 */
package com.norrolix.monitor.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.monitor.StandInDatabase;
import com.norrolix.monitor.dao.IIniParaDao;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.tool.model.IniItem;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The INI parameters (6.10): the list by name filter, its fallbacks for older servers, and a change in the scope of
 * the parameter's kind.
 */
class IniParaDaoTest {

	/**
	 * A LIKE on the name can give several parameters, as "path" gives CTL_PATH and SYSTEM_PATH, so
	 * the exact name is picked out and get throws when none matches.
	 */
	static IniItem item(IIniParaDao dao, String name) {
		return dao.getDMIni(List.of(new FilterCond(1, 4, name)), null).stream().filter(i -> i.name.equals(name)).findFirst()
				.get();
	}

	/** PARA_VALUE, SESS_VALUE and FILE_VALUE of the parameter, read by another client. */
	static String values(StandInDatabase db, String name) throws Exception {
		try (Connection c = db.open(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT PARA_VALUE, SESS_VALUE, FILE_VALUE FROM SYS.V$DM_INI WHERE PARA_NAME = '"
						+ name + "'")) {
			rs.next();
			// The three values are joined by single spaces, so "1000 1000 2000" means PARA_VALUE
			// and SESS_VALUE 1000 and FILE_VALUE 2000.
			return rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3);
		}
	}

	@Test
	void listFiltersByNameWithTheCatalogueEditor() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			List<IniItem> items = DaoFactory.getDao(IIniParaDao.class).getDMIni(List.of(new FilterCond(1, 4, "path")), null);
			// The lower-case "path" still finds both upper-case names; the items are sorted as
			// text, so the order the DAO returns them in does not matter.
			assertEquals(List.of("CTL_PATH 3 3", "SYSTEM_PATH 2 3"),
					items.stream().map(i -> i.name + " " + i.controlType + " " + i.getProperties()).sorted().toList());
		}
	}

	@Test
	void olderServerWithoutTheNewerColumnsIsReadWithTheFirstNine() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			// Dropping MPP_CHK makes the view look like an older server's: value, range and
			// properties are still read, and default_value falls back to an empty string.
			db.execute("ALTER TABLE SYS.V$DM_INI DROP COLUMN MPP_CHK");
			IniItem buffer = item(DaoFactory.getDao(IIniParaDao.class), "BUFFER");
			assertEquals("1000 8 1048576 0", buffer.value + " " + buffer.minValid + " " + buffer.maxValid + " " + buffer.getProperties());
			assertEquals("", buffer.default_value);
		}
	}

	@Test
	void valueIsSetInTheScopeOfTheParameterKind() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			IIniParaDao dao = DaoFactory.getDao(IIniParaDao.class);
			// Each parameter kind lands in its own scope: BUFFER changes only in the file,
			// MEMORY_POOL in all three columns, and SESS_QUERY_TIMEOUT in memory and file with the
			// session value left at 0.
			dao.setParaValue(item(dao, "BUFFER"), "2000");
			dao.setParaValue(item(dao, "MEMORY_POOL"), "600");
			dao.setParaValue(item(dao, "SESS_QUERY_TIMEOUT"), "30");
			assertEquals("1000 1000 2000", values(db, "BUFFER"));
			assertEquals("600 600 600", values(db, "MEMORY_POOL"));
			assertEquals("30 0 30", values(db, "SESS_QUERY_TIMEOUT"));
		}
	}

	@Test
	void outOfRangeValueAndReadOnlyParameterAreRefused() throws Exception {
		try (StandInDatabase db = StandInDatabase.start()) {
			IIniParaDao dao = DaoFactory.getDao(IIniParaDao.class);
			// 4 is below BUFFER's minimum of 8 and GLOBAL_PAGE_SIZE is read-only, so both calls
			// end in DataAccessException and no value changes.
			assertThrows(DataAccessException.class, () -> dao.setParaValue(item(dao, "BUFFER"), "4"));
			assertThrows(DataAccessException.class, () -> dao.setParaValue(item(dao, "GLOBAL_PAGE_SIZE"), "16384"));
			assertEquals("1000 1000 1000", values(db, "BUFFER"));
			assertEquals("8192 8192 8192", values(db, "GLOBAL_PAGE_SIZE"));
		}
	}
}

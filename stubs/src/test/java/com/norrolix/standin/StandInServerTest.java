// Tests of the stand-in for the database server and its JDBC driver.
package com.norrolix.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StandInServerTest {

	private static StandInServer server;

	@BeforeAll
	static void start() throws SQLException {
		server = StandInServer.start(0, "--sites", "2", "--user", "SYSDBA:SYSDBA:0", "--user", "auditor:pw:1");
	}

	@AfterAll
	static void stop() throws SQLException {
		server.stop();
	}

	private static Connection connect(String user, String password) throws SQLException {
		return DriverManager.getConnection("jdbc:norrolix://127.0.0.1:" + server.getPort(), user, password);
	}

	@Test
	void rewritesTopPagingAndBareCalls() {
		assertEquals("select DISTINCT /*+ H */ a FROM t ORDER BY a OFFSET 40 ROWS FETCH NEXT 20 ROWS ONLY",
				Driver.rewrite("select DISTINCT top 40, 20/*+ H */ a FROM t ORDER BY a;"));
		assertEquals("\r\nSELECT  a from t OFFSET 0 ROWS FETCH NEXT 5 ROWS ONLY", Driver.rewrite("\r\nSELECT TOP 5 a from t"));
		assertEquals("select top_sql_text from t", Driver.rewrite("select top_sql_text from t"));
		assertEquals("CALL sp_close_session(?)", Driver.rewrite("sp_close_session(?);"));
		assertEquals("call f(1);", Driver.rewrite("call f(1);"));
		assertEquals("/*NORROLIX_MONITOR*/select  a from t OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY",
				Driver.rewrite("/*NORROLIX_MONITOR*/select top 20, 10 a from t"));
		assertEquals("EXPLAIN /*X*/ select  a from t OFFSET 0 ROWS FETCH NEXT 5 ROWS ONLY", Driver.rewrite("EXPLAIN /*X*/ select top 5 a from t"));
		assertEquals("/*NORROLIX_MONITOR*/CALL sp_close_session(?)", Driver.rewrite("/*NORROLIX_MONITOR*/sp_close_session(?);"));
		assertEquals("/*M*/select /*+ H */ f(a) FROM t WHERE g(a)", Driver.rewrite("/*M*/select /*+ H */ f(a) FROM t WHERE g(a)"));
	}

	@Test
	void clientSeesItsOwnSessionAndPagesThroughTop() throws SQLException {
		try (Connection c = connect("sysdba", "SYSDBA"); ResultSet rs = c.createStatement().executeQuery(
				"select top 0, 10 SF_GET_EP_SEQNO(A.rowid), A.SQL_TEXT, A.USER_NAME, B.IP_ADDR FROM SYS.V$SESSIONS A, "
						+ "SYS.V$CONNECT B where A.Sess_id = B.SADDR and A.SESS_ID = SESSION_ID()")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertTrue(rs.getString(2).contains("OFFSET 0 ROWS FETCH NEXT 10 ROWS ONLY"));
			assertEquals("SYSDBA", rs.getString(3));
			assertEquals("127.0.0.1", rs.getString(4));
		}
	}

	@Test
	void closeSessionClosesAnotherClientsSession() throws SQLException {
		try (Connection monitor = connect("SYSDBA", "SYSDBA"); Connection other = connect("AUDITOR", "pw")) {
			ResultSet rs = other.createStatement().executeQuery("select SESSION_ID()");
			rs.next();
			long id = rs.getLong(1);
			PreparedStatement ps = monitor.prepareStatement("sp_close_session(?);");
			ps.setObject(1, id);
			assertEquals(0, ps.executeUpdate());
			assertThrows(SQLException.class, () -> other.createStatement().executeQuery("select 1"));
			assertFalse(monitor.createStatement().executeQuery("select 1 from SYS.V$SESSIONS where SESS_ID = " + id).next());
			assertEquals(-6010, assertThrows(SQLException.class, ps::executeUpdate).getErrorCode());
		}
	}

	@Test
	void wrongPasswordIsRefused() {
		assertThrows(SQLException.class, () -> connect("SYSDBA", "wrong"));
	}

	@Test
	void parametersAreSetOnEverySiteAndSitesAreListed() throws SQLException {
		try (Connection c = connect("SYSDBA", "SYSDBA")) {
			c.createStatement().executeUpdate("call SF_SET_SYSTEM_PARA_VALUE ('MEMORY_POOL',600,0,1);");
			ResultSet rs = c.createStatement().executeQuery("select SF_GET_EP_SEQNO(rowid), PARA_VALUE, FILE_VALUE, "
					+ "SF_GET_PAGE_SIZE() from SYS.V$DM_INI where PARA_NAME = 'MEMORY_POOL' order by 1");
			for (int site = 1; site <= 2; site++) {
				assertTrue(rs.next());
				assertEquals(site, rs.getInt(1));
				assertEquals("600", rs.getString(2));
				assertEquals("600", rs.getString(3));
				assertEquals(8192, rs.getInt(4));
			}
			rs = c.createStatement().executeQuery("select count(*) from SYS.V$MPP_SITES");
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
	}
}

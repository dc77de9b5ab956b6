// Stand-in for the database server: the system routines it offers, as H2 Java aliases (schema.sql).
package com.norrolix.standin;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.engine.SessionLocal;
import org.h2.jdbc.JdbcConnection;

/**
 * The server's routines. Those with a {@link Connection} first parameter work in the calling session.
 */
public final class Routines {

	private Routines() {
	}

	/** SF_GET_EP_SEQNO(rowid): the site number held in bits 48-63 of a ROWID. */
	public static Integer sfGetEpSeqno(Long rowid) {
		return rowid == null ? null : (int) (rowid >>> 48);
	}

	/** SF_GET_PAGE_SIZE(): the data page size in bytes, the value of GLOBAL_PAGE_SIZE. */
	public static int sfGetPageSize(Connection conn) throws SQLException {
		try (ResultSet rs = conn.createStatement().executeQuery(
				"SELECT PARA_VALUE FROM SYS.V$DM_INI WHERE PARA_NAME = 'GLOBAL_PAGE_SIZE' ORDER BY ROWID FETCH FIRST ROW ONLY")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * SF_SET_SYSTEM_PARA_VALUE(name, value, deferred, scope) on every site. Scope 0 sets the value in
	 * memory, 1 in memory and in the ini file, 2 in the file only (read at the next start). The
	 * session value follows the memory value unless deferred is 1 (then only new sessions see it). A READ ONLY
	 * parameter is refused, and so is a value outside MIN_VALUE..MAX_VALUE where the parameter has that range.
	 */
	public static void sfSetSystemParaValue(Connection conn, String name, String value, int deferred, int scope)
			throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT PARA_TYPE, MIN_VALUE, MAX_VALUE FROM SYS.V$DM_INI WHERE UPPER(PARA_NAME) = UPPER(?) ORDER BY ROWID")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("Invalid parameter name: " + name, "HY000", -839);
				}
				if ("READ ONLY".equals(rs.getString(1))) {
					throw new SQLException("Parameter is read only: " + name, "HY000", -840);
				}
				BigDecimal min = number(rs.getString(2)), max = number(rs.getString(3)), v = number(value);
				if (min != null && max != null && (v == null || v.compareTo(min) < 0 || v.compareTo(max) > 0)) {
					throw new SQLException("Value of " + name + " out of range [" + min + ", " + max + "]: " + value, "22003", -841);
				}
			}
		}
		try (PreparedStatement ps = conn.prepareStatement("UPDATE SYS.V$DM_INI SET"
				+ " PARA_VALUE = CASE WHEN ?3 < 2 THEN ?1 ELSE PARA_VALUE END,"
				+ " SESS_VALUE = CASE WHEN ?3 < 2 AND ?2 = 0 THEN ?1 ELSE SESS_VALUE END,"
				+ " FILE_VALUE = CASE WHEN ?3 > 0 THEN ?1 ELSE FILE_VALUE END WHERE UPPER(PARA_NAME) = UPPER(?4)")) {
			ps.setString(1, value);
			ps.setInt(2, deferred);
			ps.setInt(3, scope);
			ps.setString(4, name);
			ps.executeUpdate();
		}
	}

	/** The number the text holds, null for none. */
	private static BigDecimal number(String text) {
		return text != null && text.trim().matches("[-+]?\\d+(\\.\\d*)?") ? new BigDecimal(text.trim()) : null;
	}

	/** SP_CLOSE_SESSION(sess_id): closes that client session, rolling back its transaction. */
	public static void spCloseSession(Connection conn, long sessId) throws SQLException {
		onSession(conn, "ABORT_SESSION", sessId);
	}

	/** SP_CANCEL_SESSION_OPERATION(sess_id): cancels the statement that session is running, or waits to run. */
	public static void spCancelSessionOperation(Connection conn, long sessId) throws SQLException {
		onSession(conn, "CANCEL_SESSION", sessId);
		SessionRoutines.endLockWait(conn, sessId);
	}

	/**
	 * SP_START_CAPTURE(file, seconds): captures the SQL of every site into the file for that many seconds from now,
	 * replacing a capture that runs.
	 */
	public static void spStartCapture(Connection conn, String file, long seconds) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(
				"UPDATE SYS.CAPTURE$ SET CAPTURE_FILE = ?, END_TIME = DATEADD(SECOND, ?, LOCALTIMESTAMP)")) {
			ps.setString(1, file);
			ps.setLong(2, seconds);
			ps.executeUpdate();
		}
	}

	/** SP_STOP_CAPTURE(): ends the running capture now. */
	public static void spStopCapture(Connection conn) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(
				"UPDATE SYS.CAPTURE$ SET END_TIME = LOCALTIMESTAMP WHERE END_TIME > LOCALTIMESTAMP")) {
			ps.executeUpdate();
		}
	}

	/** SUBSTRCLB(text, start, length): the 1-based substring of a CLOB. */
	public static String substrclb(String text, int start, int length) {
		if (text == null) {
			return null;
		}
		int from = Math.min(Math.max(start - 1, 0), text.length());
		return text.substring(from, Math.min(from + Math.max(length, 0), text.length()));
	}

	/**
	 * SF_GET_SITE_TABLE_ROWS(site, schema, table): the rows of a user table stored on the site. An MPP system spreads
	 * a table's rows over its sites by a hash of the row id; a single server holds them all as site 1.
	 */
	public static long sfGetSiteTableRows(Connection conn, int site, String schema, String table) throws SQLException {
		int sites;
		try (ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM SYS.V$MPP_SITES")) {
			rs.next();
			sites = Math.max(rs.getInt(1), 1);
		}
		long rows = 0;
		try (ResultSet rs = conn.createStatement().executeQuery("SELECT _ROWID_ FROM \"" + schema.replace("\"", "\"\"")
				+ "\".\"" + table.replace("\"", "\"\"") + "\"")) {
			while (rs.next()) {
				if (Math.floorMod(Long.hashCode(rs.getLong(1) * 0x9E3779B97F4A7C15L), sites) + 1 == site) {
					rows++;
				}
			}
		}
		return rows;
	}

	/** The name of the host the server runs on (the default of V$INSTANCE.HOST_NAME). */
	public static String localHostName() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostName();
	}

	/** The H2 session of a connection inside the server: a routine's, a trigger's or the server's own. */
	static SessionLocal session(Connection conn) {
		return (SessionLocal) ((JdbcConnection) conn).getSession();
	}

	/** Applies H2's session function to a live client session; an unknown id is an error. */
	private static void onSession(Connection conn, String function, long sessId) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("SELECT " + function
				+ "(SESSION_ID) FROM INFORMATION_SCHEMA.SESSIONS WHERE SERVER IS NOT NULL AND SESSION_ID = ?")) {
			ps.setLong(1, sessId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("Invalid session: " + sessId, "HY000", -6010);
				}
			}
		}
	}
}

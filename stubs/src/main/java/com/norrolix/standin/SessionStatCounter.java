// Stand-in for the database server: how it counts the statements of each session for V$SESSION_STAT (schema.sql,
// block SessionDao), from the statements it records in V$SQL_HISTORY.
package com.norrolix.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.api.Trigger;
import org.h2.engine.Database;
import org.h2.tools.SimpleResultSet;

/**
 * Trigger after each row inserted into V$SQL_HISTORY: adds the statement to its session's counter of that kind (by
 * its first word, as V$SYSSTAT counts them). The counts are kept in memory, so that clearing the history keeps them
 * and counting runs no statement of its own; SF_SESSION_STAT() reads them. The sessions are those of site 1: history
 * rows of other sites (copies made at an MPP start) are not counted.
 */
public final class SessionStatCounter implements Trigger {

	/** The first word of a statement, behind blanks and comments (a tool's prefix). */
	private static final Pattern VERB = Pattern.compile("^(?:\\s|/\\*.*?\\*/|--[^\\n]*\\n)*([A-Za-z]+)", Pattern.DOTALL);

	/** The counters, in the order of V$SESSION_STAT. */
	private static final List<String> COUNTERS = List.of("SEL_STMT_CNT", "INS_STMT_CNT", "UPD_STMT_CNT", "DEL_STMT_CNT",
			"DDL_STMT_CNT", "COMMIT_CNT", "ROLLBACK_CNT");

	/** The counter (index in COUNTERS) of each kind of statement. */
	private static final Map<String, Integer> KINDS = Map.ofEntries(Map.entry("SELECT", 0), Map.entry("WITH", 0),
			Map.entry("INSERT", 1), Map.entry("UPDATE", 2), Map.entry("MERGE", 2), Map.entry("DELETE", 3),
			Map.entry("CREATE", 4), Map.entry("ALTER", 4), Map.entry("DROP", 4), Map.entry("TRUNCATE", 4),
			Map.entry("COMMENT", 4), Map.entry("GRANT", 4), Map.entry("REVOKE", 4), Map.entry("COMMIT", 5),
			Map.entry("ROLLBACK", 6));

	/** The counters of each database, by session id. */
	private static final Map<Database, Map<Long, long[]>> COUNTS = new ConcurrentHashMap<Database, Map<Long, long[]>>();

	private Map<Long, long[]> counts;

	/** Positions of ROWID, SESS_ID and TOP_SQL_TEXT in the history's rows. */
	private int rowid, session, text;

	@Override
	public void init(Connection conn, String schema, String trigger, String table, boolean before, int type)
			throws SQLException {
		counts = COUNTS.computeIfAbsent(Routines.session(conn).getDatabase(), database -> new HashMap<Long, long[]>());
		try (PreparedStatement ps = conn.prepareStatement("SELECT COLUMN_NAME, ORDINAL_POSITION - 1 FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME IN ('ROWID', 'SESS_ID', 'TOP_SQL_TEXT')")) {
			ps.setString(1, schema);
			ps.setString(2, table);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					switch (rs.getString(1)) {
					case "ROWID" -> rowid = rs.getInt(2);
					case "SESS_ID" -> session = rs.getInt(2);
					default -> text = rs.getInt(2);
					}
				}
			}
		}
	}

	@Override
	public void fire(Connection conn, Object[] oldRow, Object[] newRow) {
		Matcher verb = VERB.matcher(String.valueOf(newRow[text]));
		Integer kind = verb.find() ? KINDS.get(verb.group(1).toUpperCase()) : null;
		if (kind == null || newRow[session] == null || Routines.sfGetEpSeqno((Long) newRow[rowid]) != 1) {
			return;
		}
		synchronized (counts) {
			counts.computeIfAbsent((Long) newRow[session], id -> new long[COUNTERS.size()])[kind]++;
		}
	}

	/** SF_SESSION_STAT(): SESSID and the counters of each session of the caller's database that ran a statement. */
	public static ResultSet counts(Connection conn) {
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("SESSID", Types.BIGINT, 19, 0);
		for (String counter : COUNTERS) {
			result.addColumn(counter, Types.BIGINT, 19, 0);
		}
		Map<Long, long[]> counts = COUNTS.get(Routines.session(conn).getDatabase());
		if (counts != null) {
			synchronized (counts) {
				for (Map.Entry<Long, long[]> session : counts.entrySet()) {
					Object[] row = new Object[COUNTERS.size() + 1];
					row[0] = session.getKey();
					for (int i = 0; i < COUNTERS.size(); i++) {
						row[i + 1] = session.getValue()[i];
					}
					result.addRow(row);
				}
			}
		}
		return result;
	}
}

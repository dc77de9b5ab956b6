// Stand-in for the database server: how it records its sessions, the statements they run with their execution
// nodes, their errors and deadlocks into the history views (schema.sql, block SqlDao/ErrDao). The driver (Driver)
// calls these routines in the client's session after each statement.
package com.norrolix.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.engine.Database;

/**
 * History routines of the server. The rows are written through the server's own connection of that database, so
 * that they are kept whatever the client's transaction does. Every statement they run is a CALL or an EXPLAIN,
 * which the views that count the statements H2 ran by their first word (V$SYSSTAT, V$CACHEPLN) leave out: they are
 * no client's.
 */
public final class HistoryRoutines {

	/** H2's error code of a deadlock: the client whose transaction was rolled back gets it. */
	private static final int DEADLOCK = 40001;

	/** The server's own connection of each database. */
	private static final Map<Database, Connection> RECORDERS = new ConcurrentHashMap<Database, Connection>();

	/** A table access of H2's plan (4 spaces in: not a view's inner plan): "/* index[: condition] ...". */
	private static final Pattern ACCESS = Pattern.compile("^ {4}/\\* ([^:\\s]+)(: )?");

	private static final Pattern JOIN = Pattern.compile("^(?:INNER |LEFT OUTER |RIGHT OUTER |CROSS |NATURAL )?JOIN ");

	private HistoryRoutines() {
	}

	/** Makes the server's connection of a database the one its history is written through. */
	static void recordThrough(Connection server) {
		RECORDERS.put(Routines.session(server).getDatabase(), server);
	}

	/** STANDIN_LOG_SESSION(): adds the calling session to V$SESSION_HISTORY, as it logs in. */
	public static void logSession(Connection conn) throws SQLException {
		insert(server(conn), "INSERT INTO SYS.V$SESSION_HISTORY(SESS_ID, SESS_SEQ, CURR_SCH, USER_NAME,"
				+ " CREATE_TIME, CLNT_TYPE, TIME_ZONE, RDONLY, DDL_AUTOCMT, RS_FOR_QRY, CHK_NET, CLNT_HOST, APPNAME, CLNT_IP,"
				+ " OSNAME, CONN_TYPE)"
				+ " SELECT S.SESS_ID, S.SESS_SEQ, S.CURR_SCH, S.USER_NAME, S.CREATE_TIME, S.CLNT_TYPE, S.TIME_ZONE, S.RDONLY,"
				+ " S.DDL_AUTOCMT, S.RS_FOR_QRY, S.CHK_NET, S.CLNT_HOST, S.APPNAME, C.IP_ADDR, S.OSNAME, S.CONN_TYPE"
				+ " FROM SYS.V$SESSIONS S JOIN SYS.V$CONNECT C ON C.SADDR = S.SESS_ID WHERE S.SESS_ID = ?",
				call(conn, "SESSION_ID()"));
	}

	/**
	 * STANDIN_LOG_SQL(sql, millis, code, state, message): records the statement the calling session ran, which
	 * took that many ms and ended now, into V$SQL_HISTORY with the nodes of H2's plan of it; when it failed (code
	 * not null) its error into V$RUNTIME_ERR_HISTORY, and a deadlock also into V$DEADLOCK_HISTORY.
	 */
	public static void logSql(Connection conn, String sql, long millis, Integer code, String state, String message)
			throws SQLException {
		long end = System.currentTimeMillis();
		Object[] session = (Object[]) call(conn, "(SELECT ARRAY[CAST(SESSION_ID AS VARCHAR), CASE WHEN CONTAINS_UNCOMMITTED"
				+ " THEN CAST(SESSION_ID AS VARCHAR) ELSE '0' END, USER_NAME, CURRENT_SCHEMA] FROM INFORMATION_SCHEMA.SESSIONS"
				+ " WHERE SESSION_ID = SESSION_ID())");
		long sessId = Long.parseLong((String) session[0]);
		long trxId = Long.parseLong((String) session[1]);
		List<Integer> nodes = nodes(conn, sql);
		Connection server = server(conn);
		long execId = next(server);
		Long root = null;
		for (int i = 0; i < nodes.size(); i++) {
			long node = next(server);
			root = root == null ? node : root;
			insert(server, "INSERT INTO SYS.V$SQL_NODE_HISTORY(SEQ_NO, EXEC_ID, NODE, TYPE$, N_ENTER, TIME_USED)"
					+ " VALUES (NEXT VALUE FOR SYS.HISTORY_SEQ, ?, ?, ?, 1, ?)", execId, node, nodes.get(i),
					i == 0 ? millis : null);
		}
		insert(server, "INSERT INTO SYS.V$SQL_HISTORY(SEQ_NO, SESS_ID, TRX_ID, TOP_SQL_TEXT, START_TIME, TIME_USED,"
				+ " IS_OVER, EXEC_ID, THRD_ID, NODE, SESS_SEQ) VALUES (NEXT VALUE FOR SYS.HISTORY_SEQ, ?, ?, ?, ?, ?, 'Y',"
				+ " ?, ?, ?, ?)", sessId, trxId, sql, new Timestamp(end - millis), millis, execId,
				Thread.currentThread().getId(), root, sessId);
		if (code == null) {
			return;
		}
		// Class 42: the statement could not be parsed or resolved; classes HY, 58 and XX: the server failed.
		String type = state.startsWith("42") ? "P" : state.matches("HY.*|58.*|XX.*") ? "S" : "U";
		insert(server, "INSERT INTO SYS.V$RUNTIME_ERR_HISTORY(SEQNO, SESS_ID, TRX_ID, SESS_SEQ, USER_NAME, SCH_NAME,"
				+ " ERR_CODE, ERR_TYPE, ERR_MSG, ERR_TIME) VALUES (NEXT VALUE FOR SYS.HISTORY_SEQ, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				sessId, trxId, sessId, session[2], session[3], code, type, message, new Timestamp(end));
		if (code == DEADLOCK) {
			// The rolled-back transaction was the session's (a transaction's id is its session's).
			insert(server, "INSERT INTO SYS.V$DEADLOCK_HISTORY(SEQNO, TRX_ID, SESS_ID, SQL_TEXT, HAPPEN_TIME)"
					+ " VALUES (NEXT VALUE FOR SYS.HISTORY_SEQ, ?, ?, ?, ?)", sessId, sessId, sql, new Timestamp(end));
		}
	}

	/**
	 * The execution nodes (V$SQL_NODE_NAME types) of H2's plan of the statement in the session, the statement's own
	 * node first; none when H2 can't plan it (DDL, CALL, a failing statement). H2 plans a join as nested loops.
	 */
	private static List<Integer> nodes(Connection conn, String sql) {
		String plan;
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("EXPLAIN " + Driver.rewrite(sql))) {
			rs.next();
			plan = rs.getString(1);
		} catch (SQLException e) {
			return List.of();
		}
		// 101 CSCN, 102 SSCN, 103 SSEK, 105 CSEK, 110 PRJT, 111 SLCT, 112 NSET, 120 HAGR, 121 SORT, 131 NEST LOOP,
		// 140 INS, 141 UPD, 142 DEL (data.sql)
		List<Integer> nodes = new ArrayList<Integer>();
		switch (plan.split("\\s", 2)[0]) {
		case "INSERT" -> nodes.add(140);
		case "UPDATE", "MERGE" -> nodes.add(141);
		case "DELETE" -> nodes.add(142);
		default -> nodes.addAll(List.of(112, 110));
		}
		for (String line : plan.split("\n")) {
			Matcher access = ACCESS.matcher(line);
			if (access.find() && !List.of("WHERE", "SELECT").contains(access.group(1))) {
				String index = access.group(1);
				boolean table = index.endsWith(".tableScan") || !index.contains(".");
				nodes.add(table ? 101 : access.group(2) == null ? 102 : index.contains(".PRIMARY_KEY") ? 105 : 103);
			} else if (JOIN.matcher(line).find()) {
				nodes.add(131);
			} else if (line.startsWith("WHERE ") || line.startsWith("HAVING ")) {
				nodes.add(111);
			} else if (line.startsWith("GROUP BY ")) {
				nodes.add(120);
			} else if (line.startsWith("ORDER BY ") && !plan.contains("/* index sorted */")) {
				nodes.add(121);
			}
		}
		return nodes;
	}

	/** The server's own connection of the database of the connection. */
	private static Connection server(Connection conn) {
		return RECORDERS.get(Routines.session(conn).getDatabase());
	}

	/** Runs the insert through the server's connection, as a CALL. */
	private static void insert(Connection server, String insert, Object... params) throws SQLException {
		try (PreparedStatement ps = server.prepareStatement("CALL (SELECT COUNT(*) FROM FINAL TABLE (" + insert + "))")) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.execute();
		}
	}

	/** The value of the expression in the connection's session, as a CALL. */
	private static Object call(Connection conn, String expression) throws SQLException {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("CALL " + expression)) {
			rs.next();
			return rs.getObject(1) instanceof java.sql.Array array ? array.getArray() : rs.getObject(1);
		}
	}

	private static long next(Connection server) throws SQLException {
		return ((Number) call(server, "NEXT VALUE FOR SYS.HISTORY_SEQ")).longValue();
	}
}

// Stand-in for the database server's JDBC driver: hands every statement to the stand-in's H2 server, which records
// it in its history.
package com.norrolix.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JDBC driver for {@code jdbc:norrolix://host:port}. It opens the H2 database of the stand-in server at
 * that host and port and rewrites the two statement forms of the server that H2 can't parse (also behind leading
 * comments, such as a tool's prefix). After each statement it has the server record it, as sent, with its time and
 * its error (HistoryRoutines): the server sees the statements only as this driver hands them on.
 */
public class Driver implements java.sql.Driver {

	private static final Pattern URL = Pattern.compile("jdbc:norrolix://([^:/]+):(\\d+)/?");

	/** Leading comments, each one up to its first end. */
	private static final String COMMENTS = "(?:/\\*(?:[^*]|\\*(?!/))*\\*/\\s*)*";

	/** R1: {@code [explain] select [distinct] top A, B ...} = skip A rows, return B ({@code top n} = the first n). */
	private static final Pattern TOP = Pattern.compile("(?is)^(\\s*" + COMMENTS + "(?:explain\\s+" + COMMENTS
			+ ")?select\\s+(?:distinct\\s+|all\\s+)?)top\\s+(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?(?=\\s|/\\*)(.*?)\\s*;?\\s*$");

	/** R2: a bare {@code proc(args);} call. */
	private static final Pattern BARE_CALL = Pattern.compile("(?is)^(\\s*" + COMMENTS
			+ ")(?!(?:select|values|with|insert|update|delete|merge|call|table|create|drop|alter|set|explain)\\b)"
			+ "([a-z_][\\w$]*(?:\\.[a-z_][\\w$]*)?\\s*\\(.*\\))\\s*;?\\s*$");

	/** The methods of Connection and Statement whose first argument is SQL text. */
	private static final Set<String> SQL_METHODS = Set.of("execute", "executeQuery", "executeUpdate",
			"executeLargeUpdate", "addBatch", "prepareStatement", "prepareCall", "nativeSQL");

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		Matcher m = URL.matcher(url);
		if (!m.matches()) {
			return null;
		}
		Properties login = new Properties();
		login.setProperty("user", info.getProperty("user", ""));
		login.setProperty("password", info.getProperty("password", ""));
		Connection h2 = org.h2.Driver.load().connect(
				"jdbc:h2:tcp://" + m.group(1) + ":" + m.group(2) + "/" + StandInServer.DB_KEY, login);
		try (Statement st = h2.createStatement()) {
			st.execute("CALL STANDIN_LOG_SESSION()");
		}
		return wrap(Connection.class, h2, h2, null);
	}

	@Override
	public boolean acceptsURL(String url) {
		return URL.matcher(url).matches();
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/** The statement as H2 accepts it: R1, else R2, else unchanged. */
	static String rewrite(String sql) {
		Matcher m = TOP.matcher(sql);
		if (m.matches()) {
			String offset = m.group(3) == null ? "0" : m.group(2);
			String count = m.group(3) == null ? m.group(2) : m.group(3);
			return m.group(1) + m.group(4) + " OFFSET " + offset + " ROWS FETCH NEXT " + count + " ROWS ONLY";
		}
		m = BARE_CALL.matcher(sql);
		return m.matches() ? m.group(1) + "CALL " + m.group(2) : sql;
	}

	/**
	 * A proxy of the H2 object that rewrites SQL arguments; the statements it creates are wrapped too, a prepared one
	 * with its SQL. Each execution is recorded with the SQL as the client sent it (a batch of statements as one).
	 */
	private static <T> T wrap(Class<T> type, Object target, Connection h2, String prepared) {
		List<String> batch = new ArrayList<String>();
		InvocationHandler handler = (proxy, method, args) -> {
			String name = method.getName();
			String sql = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : prepared;
			if (SQL_METHODS.contains(name) && args != null && args[0] instanceof String) {
				args[0] = rewrite(sql);
			}
			if (name.equals("addBatch") && prepared == null) {
				batch.add(sql);
			}
			boolean execute = name.startsWith("execute");
			if (execute && name.endsWith("Batch") && prepared == null) {
				sql = String.join(";\n", batch);
				batch.clear();
			}
			long start = System.nanoTime();
			try {
				Object result = method.invoke(target, args);
				if (execute) {
					log(h2, sql, start, null);
				}
				return switch (name) {
				case "createStatement" -> wrap(Statement.class, result, h2, null);
				case "prepareStatement" -> wrap(PreparedStatement.class, result, h2, sql);
				case "prepareCall" -> wrap(CallableStatement.class, result, h2, sql);
				default -> result;
				};
			} catch (InvocationTargetException e) {
				if (execute && e.getCause() instanceof SQLException) {
					log(h2, sql, start, (SQLException) e.getCause());
				}
				throw e.getCause();
			}
		};
		return type.cast(Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { type }, handler));
	}

	/**
	 * Has the server record the statement that ran since start (System.nanoTime) and its error, if it failed. A
	 * session that is gone (closed by the server) records nothing; the client gets its statement's own outcome.
	 */
	private static void log(Connection h2, String sql, long start, SQLException error) {
		try (PreparedStatement ps = h2.prepareStatement("CALL STANDIN_LOG_SQL(?, ?, ?, ?, ?)")) {
			ps.setString(1, sql);
			ps.setLong(2, (System.nanoTime() - start) / 1000000);
			ps.setObject(3, error == null ? null : error.getErrorCode());
			ps.setString(4, error == null ? null : error.getSQLState());
			ps.setString(5, error == null ? null : error.getMessage());
			ps.execute();
		} catch (SQLException e) {
			// nothing to record in
		}
	}
}

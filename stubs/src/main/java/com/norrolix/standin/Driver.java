// Stand-in for the database server's JDBC driver: hands every statement to the stand-in's H2 server.
package com.norrolix.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JDBC driver for {@code jdbc:norrolix://host:port}. It opens the H2 database of the stand-in server at
 * that host and port and rewrites the two statement forms of the server that H2 can't parse.
 */
public class Driver implements java.sql.Driver {

	private static final Pattern URL = Pattern.compile("jdbc:norrolix://([^:/]+):(\\d+)/?");

	/** R1: {@code select [distinct] top A, B ...} = skip A rows, return B ({@code top n} = the first n). */
	private static final Pattern TOP = Pattern.compile(
			"(?is)^(\\s*select\\s+(?:distinct\\s+|all\\s+)?)top\\s+(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?(?=\\s|/\\*)(.*?)\\s*;?\\s*$");

	/** R2: a bare {@code proc(args);} call. */
	private static final Pattern BARE_CALL = Pattern.compile("(?is)^\\s*(?!(?:select|values|with|insert|update|delete"
			+ "|merge|call|table|create|drop|alter|set|explain)\\b)([a-z_][\\w$]*(?:\\.[a-z_][\\w$]*)?\\s*\\(.*\\))\\s*;?\\s*$");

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
		return wrap(Connection.class, h2);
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
		return m.matches() ? "CALL " + m.group(1) : sql;
	}

	/** A proxy of the H2 object that rewrites SQL arguments; statements it creates are wrapped too. */
	private static <T> T wrap(Class<T> type, Object target) {
		InvocationHandler handler = (proxy, method, args) -> {
			if (SQL_METHODS.contains(method.getName()) && args != null && args[0] instanceof String) {
				args[0] = rewrite((String) args[0]);
			}
			try {
				Object result = method.invoke(target, args);
				return method.getName().equals("createStatement") ? wrap(Statement.class, result) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		};
		return type.cast(Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { type }, handler));
	}
}

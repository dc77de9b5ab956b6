package com.norrolix.monitor;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.standin.StandInServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A stand-in database server started for a test on a free port, with a session of the program's own session layer
 * logged in as SYSDBA and made the current session, as the program does before its DAO calls.
 */
public final class StandInDatabase implements AutoCloseable {

	public final StandInServer server;

	public final Session session;

	private StandInDatabase(StandInServer server) throws SQLException {
		this.server = server;
		this.session = connect("SYSDBA", "SYSDBA");
		SessionContext.setCurrentSession(session);
	}

	/** Starts a server with the stand-in's options (e.g. "--sites", "2"). */
	public static StandInDatabase start(String... options) throws SQLException {
		return new StandInDatabase(StandInServer.start(0, options));
	}

	/** A new session of that login, connected as the connect dialog connects it. */
	public Session connect(String user, String password) throws SQLException {
		Session session = new Session();
		session.setHost("127.0.0.1");
		session.setPort(server.getPort());
		session.setUserName(user);
		session.setPassword(password);
		session.connect();
		return session;
	}

	/** A new JDBC connection of SYSDBA to the server, outside the program (another client). */
	public Connection open() throws SQLException {
		return DriverManager.getConnection("jdbc:norrolix://127.0.0.1:" + server.getPort(), "SYSDBA", "SYSDBA");
	}

	/** Runs statements on the server as SYSDBA, outside the program (the test's own rows). */
	public void execute(String... sql) throws SQLException {
		try (Connection c = open(); Statement st = c.createStatement()) {
			for (String s : sql) {
				st.execute(s);
			}
		}
	}

	/** The first value of the first row the query gives, read through the program's session; 0 if it gives none. */
	public long first(String sql) throws SQLException {
		try (Statement st = session.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getLong(1) : 0;
		}
	}

	/** The table of that schema and name, as the DAOs take it. */
	public static Table table(String schema, String name) {
		Schema owner = new Schema();
		owner.setName(schema);
		Table table = new Table();
		table.setSchema(owner);
		table.setName(name);
		return table;
	}

	@Override
	public void close() throws SQLException {
		SessionContext.setCurrentSession(null);
		session.close();
		server.stop();
	}
}

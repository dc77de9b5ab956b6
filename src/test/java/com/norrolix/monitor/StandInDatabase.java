package com.norrolix.monitor;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.standin.StandInServer;

import java.sql.Connection;
import java.sql.DriverManager;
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

	/** Runs statements on the server as SYSDBA, outside the program (the test's own rows). */
	public void execute(String... sql) throws SQLException {
		try (Connection c = DriverManager.getConnection("jdbc:norrolix://127.0.0.1:" + server.getPort(), "SYSDBA", "SYSDBA");
				Statement st = c.createStatement()) {
			for (String s : sql) {
				st.execute(s);
			}
		}
	}

	@Override
	public void close() throws SQLException {
		SessionContext.setCurrentSession(null);
		session.close();
		server.stop();
	}
}

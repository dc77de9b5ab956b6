// Stand-in for the database server: an in-memory H2 database with the server's SYS views, served over TCP.
package com.norrolix.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.h2.tools.Server;

/**
 * The stand-in database server. Command line and {@link #start(int, String...)} take the same options:
 * {@code --port N} (command line only; 0 = a free port), {@code --version V} (server version string),
 * {@code --sites N} (MPP with N sites when N > 1), {@code --rows file.sql} (extra SQL run at start) and
 * {@code --user NAME:PASSWORD:TYPE} (repeatable; default {@code SYSDBA:SYSDBA:0}); the settings of settings.sql:
 * {@code --mode NORMAL|PRIMARY|STANDBY}, {@code --arch TYPE} (archiving to the other instance of the pair: REALTIME,
 * TIMELY, MARCH, SYNC or ASYNC), {@code --asm}, {@code --dcr} and {@code --dcp}.
 */
public final class StandInServer {

	/** The database name that the TCP server maps to this server's in-memory database. */
	static final String DB_KEY = "norrolix";

	/** One site in a ROWID, whose bits 48-63 hold the site number. */
	private static final long SITE = 1L << 48;

	private static final AtomicInteger DATABASES = new AtomicInteger();

	/** Keeps the in-memory database open; it is no client session, so the V$ views leave it out. */
	private final Connection keeper;

	private final Server tcp;

	private StandInServer(int port, String[] options) throws SQLException {
		String version = "V8.1.2-125000trunc";
		int sites = 1;
		String rows = null;
		List<String> users = new ArrayList<>();
		String mode = "NORMAL", arch = null;
		List<String> flags = new ArrayList<>();
		for (int i = 0; i < options.length; i++) {
			switch (options[i]) {
			case "--version" -> version = options[++i];
			case "--sites" -> sites = Integer.parseInt(options[++i]);
			case "--rows" -> rows = options[++i];
			case "--user" -> users.add(options[++i]);
			case "--mode" -> mode = options[++i];
			case "--arch" -> arch = options[++i];
			case "--asm", "--dcr", "--dcp" -> flags.add(options[i]);
			default -> throw new IllegalArgumentException("Unknown option " + options[i]);
			}
		}
		if (users.isEmpty()) {
			users.add("SYSDBA:SYSDBA:0");
		}
		String db = "mem:standin" + DATABASES.incrementAndGet();
		Properties admin = new Properties();
		admin.setProperty("user", name(users.get(0)));
		admin.setProperty("password", password(users.get(0)));
		keeper = org.h2.Driver.load().connect("jdbc:h2:" + db + ";DB_CLOSE_DELAY=-1", admin);
		HistoryRoutines.recordThrough(keeper);
		try (Statement st = keeper.createStatement()) {
			st.execute("RUNSCRIPT FROM 'classpath:/com/norrolix/standin/schema.sql'");
			st.execute("RUNSCRIPT FROM 'classpath:/com/norrolix/standin/data.sql'");
			try (PreparedStatement ps = keeper.prepareStatement("INSERT INTO SYS.V$INSTANCE(SVR_VERSION, STATUS$) VALUES (?, 'OPEN')")) {
				ps.setString(1, version);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = keeper.prepareStatement("SELECT SET(@MODE, ?), SET(@ARCH, ?), SET(@ASM, ?), SET(@DCR, ?), SET(@DCP, ?)")) {
				ps.setString(1, mode);
				ps.setString(2, arch);
				ps.setBoolean(3, flags.contains("--asm"));
				ps.setBoolean(4, flags.contains("--dcr"));
				ps.setBoolean(5, flags.contains("--dcp"));
				ps.executeQuery().close();
			}
			st.execute("RUNSCRIPT FROM 'classpath:/com/norrolix/standin/settings.sql'");
			for (int site = 2; site <= sites; site++) {
				copyToSite(site);
			}
			for (int i = 0; i < users.size(); i++) {
				String user = users.get(i);
				if (i > 0) {
					st.execute("CREATE USER \"" + name(user) + "\" PASSWORD '" + password(user).replace("'", "''") + "' ADMIN");
				}
				try (PreparedStatement ps = keeper.prepareStatement("INSERT INTO SYS.V$USERS(USERNAME, USER_TYPE) VALUES (?, ?)")) {
					ps.setString(1, name(user));
					ps.setInt(2, Integer.parseInt(user.substring(user.lastIndexOf(':') + 1)));
					ps.executeUpdate();
				}
			}
			for (int site = 1; sites > 1 && site <= sites; site++) {
				st.execute("INSERT INTO SYS.V$MPP_SITES(ROWID, SITE_ID, NAME, HOST, STATE) VALUES (" + (site * SITE + 1) + ", "
						+ site + ", 'SITE" + site + "', '127.0.0.1', 'OK')");
			}
			if (rows != null) {
				st.execute("RUNSCRIPT FROM '" + rows.replace("'", "''") + "'");
			}
		}
		tcp = Server.createTcpServer("-tcpPort", String.valueOf(port), "-key", DB_KEY, db).start();
		// Every site is served on the server's port; each site's MAL port (inter-site mail) follows it.
		try (Statement st = keeper.createStatement()) {
			st.executeUpdate("UPDATE SYS.V$MPP_SITES SET PORT = " + getPort() + ", MAL_PORT = " + getPort() + " + SITE_ID");
		}
	}

	/** Starts a server on the port (0 = a free one) with the options of the command line but --port. */
	public static StandInServer start(int port, String... options) throws SQLException {
		return new StandInServer(port, options);
	}

	/** The TCP port the server listens on. */
	public int getPort() {
		return tcp.getPort();
	}

	/** Stops the server; its database and every session with it are gone. */
	public void stop() throws SQLException {
		tcp.stop();
		try (Statement st = keeper.createStatement()) {
			st.execute("SHUTDOWN");
		}
	}

	/** {@code java -jar norrolix-standin.jar --port N [options]}: serves until the process is killed. */
	public static void main(String[] args) throws SQLException {
		List<String> options = new ArrayList<>(List.of(args));
		int at = options.indexOf("--port");
		if (at < 0 || at + 1 >= options.size()) {
			System.err.println("Usage: --port N [--version V] [--sites N] [--rows file.sql] [--user NAME:PASSWORD:TYPE]..."
					+ " [--mode NORMAL|PRIMARY|STANDBY] [--arch TYPE] [--asm] [--dcr] [--dcp]");
			System.exit(2);
		}
		int port = Integer.parseInt(options.remove(at + 1));
		options.remove(at);
		StandInServer server = start(port, options.toArray(new String[0]));
		System.out.println("Stand-in database server listening on port " + server.getPort());
	}

	/** Copies the rows of site 1 of every SYS table to the site, ROWIDs moved to its range. */
	private void copyToSite(int site) throws SQLException {
		try (Statement st = keeper.createStatement(); ResultSet rs = keeper.createStatement().executeQuery(
				"SELECT TABLE_NAME, LISTAGG('\"' || COLUMN_NAME || '\"', ', ') WITHIN GROUP (ORDER BY ORDINAL_POSITION)"
						+ " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'SYS' AND COLUMN_NAME <> 'ROWID' AND TABLE_NAME IN"
						+ " (SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'SYS' AND TABLE_TYPE = 'BASE TABLE')"
						+ " GROUP BY TABLE_NAME")) {
			while (rs.next()) {
				String table = "SYS.\"" + rs.getString(1) + "\"", cols = rs.getString(2);
				st.executeUpdate("INSERT INTO " + table + "(ROWID, " + cols + ") SELECT ROWID + " + (site - 1) * SITE + ", "
						+ cols + " FROM " + table + " WHERE ROWID < " + 2 * SITE);
			}
		}
	}

	private static String name(String user) {
		return user.substring(0, user.indexOf(':')).toUpperCase();
	}

	private static String password(String user) {
		return user.substring(user.indexOf(':') + 1, user.lastIndexOf(':'));
	}
}

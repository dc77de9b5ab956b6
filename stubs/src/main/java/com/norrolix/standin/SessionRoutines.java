// Stand-in for the database server: what cancelling a session's operation needs beyond H2's CANCEL_SESSION
// (Routines.spCancelSessionOperation).
package com.norrolix.standin;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import org.h2.engine.SessionLocal;
import org.h2.server.TcpServer;
import org.h2.server.TcpServerThread;

/**
 * Session routines of the server.
 */
public final class SessionRoutines {

	private SessionRoutines() {
	}

	/**
	 * Ends the lock wait of a session that is blocked by another transaction. H2's cancel flag is seen by a running
	 * statement only, not while it waits for a row lock; interrupting the TCP server thread that serves the session
	 * ends the wait, and the statement's retry meets the cancel. H2 keeps that thread private: it is looked up by
	 * reflection on the TCP servers of this JVM.
	 */
	static void endLockWait(Connection conn, long sessId) throws SQLException {
		for (SessionLocal session : Routines.session(conn).getDatabase().getSessions(false)) {
			if (session.getId() == sessId && session.getBlockingSessionId() != 0) {
				Thread thread = serverThread(session);
				if (thread != null) {
					thread.interrupt();
				}
			}
		}
	}

	private static Thread serverThread(SessionLocal session) throws SQLException {
		try {
			Field servers = field(TcpServer.class, "SERVERS"), running = field(TcpServer.class, "running");
			Field owner = field(TcpServerThread.class, "session"), thread = field(TcpServerThread.class, "thread");
			for (Object server : ((Map<?, ?>) servers.get(null)).values()) {
				Set<?> threads = (Set<?>) running.get(server);
				synchronized (threads) {
					for (Object serving : threads) {
						if (owner.get(serving) == session) {
							return (Thread) thread.get(serving);
						}
					}
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new SQLException(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}

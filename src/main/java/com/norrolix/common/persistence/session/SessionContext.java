package com.norrolix.common.persistence.session;

/**
 * The current session of each thread. DAOs read it at call time; threads started by a thread that has a current
 * session inherit it.
 */
public class SessionContext {

	private static final InheritableThreadLocal<Session> CURRENT = new InheritableThreadLocal<Session>();

	private SessionContext() {
	}

	/** The current session of this thread, or null when none is set. */
	public static Session currentSession() {
		return CURRENT.get();
	}

	public static void setCurrentSession(Session session) {
		CURRENT.set(session);
	}
}

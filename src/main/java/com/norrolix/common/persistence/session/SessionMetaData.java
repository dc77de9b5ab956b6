package com.norrolix.common.persistence.session;

/**
 * Facts about the login of a session, filled when it connects.
 */
public class SessionMetaData {

	private int userType;

	private String databaseVersion;

	/** The server's type of the logged-in user (0 when the server does not know the user). */
	public int getUserType() {
		return userType;
	}

	void setUserType(int userType) {
		this.userType = userType;
	}

	/** Sets the build number of the server, as parsed from its version text. */
	public void setDatabaseVersion(String databaseVersion) {
		this.databaseVersion = databaseVersion;
	}
}

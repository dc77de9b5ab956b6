package com.norrolix.manager.model;

/**
 * Facts about the database and instance a session is connected to; kept in the session under "DATABASE".
 */
public class Database {

	private final String name;
	private final String databaseVersion;
	private final int pageSize;
	private final int extentSize;
	private final String serverVersion;
	private final String instanceStatus;

	public Database(String name, String databaseVersion, int pageSize, int extentSize, String serverVersion,
			String instanceStatus) {
		this.name = name;
		this.databaseVersion = databaseVersion;
		this.pageSize = pageSize;
		this.extentSize = extentSize;
		this.serverVersion = serverVersion;
		this.instanceStatus = instanceStatus;
	}

	public String getName() {
		return name;
	}

	public String getDatabaseVersion() {
		return databaseVersion;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getExtentSize() {
		return extentSize;
	}

	/** The server's version text, e.g. {@code V8.1.2-125000trunc}. */
	public String getServerVersion() {
		return serverVersion;
	}

	/** The instance status text, e.g. "OPEN", "MOUNT" or "SUSPEND". */
	public String getInstanceStatus() {
		return instanceStatus;
	}
}

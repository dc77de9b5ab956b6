package com.norrolix.manager.dao;

import com.norrolix.manager.model.Database;

/**
 * The database of the current session.
 */
public interface IDatabaseDao {

	/** The database and instance facts of the connected site. */
	Database getDatabase();

	/** The database and instance facts of one MPP site; null = the connected site. */
	Database getDatabase(Long siteId);

	/** Gathers the optimizer statistics of the whole database. */
	void updateDatabaseStatistic();
}

package com.norrolix.monitor.dao;

/**
 * What every monitor DAO offers.
 */
public interface IBaseDao {

	/** Stores the database facts in the current session under "DATABASE", once per session. */
	void setDatabaseInfo();
}

package com.norrolix.manager.dao.impl;

import com.norrolix.common.service.Service;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.model.Database;
import com.norrolix.monitor.dao.impl.BaseDao;

/**
 * The database of the current session: instance facts from SYS.V$INSTANCE and database facts from SYS.V$DATABASE,
 * read by BaseDao.readDatabase as setDatabaseInfo reads them; optimizer statistics through ANALYZE.
 */
@Service
public class DatabaseDao extends BaseDao implements IDatabaseDao {

	@Override
	public Database getDatabase() {
		return getDatabase(null);
	}

	/** Without a site the views are read as they answer the session; with one, on all sites and kept to that site. */
	@Override
	public Database getDatabase(Long siteId) {
		return readDatabase(siteId);
	}

	@Override
	public void updateDatabaseStatistic() {
		execute("ANALYZE");
	}
}

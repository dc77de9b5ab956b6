package com.norrolix.manager.dao.impl;

import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.model.Database;
import com.norrolix.monitor.dao.impl.BaseDao;

/**
 * The database of the current session: instance facts from SYS.V$INSTANCE and database facts from SYS.V$DATABASE,
 * read as BaseDao.setDatabaseInfo reads them; optimizer statistics through ANALYZE.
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
		String hint = siteId == null ? "" : getMppHint();
		String where = siteId == null ? "" : " WHERE SF_GET_EP_SEQNO(ROWID) = ?";
		Object[] params = siteId == null ? null : new Object[] { siteId };
		String[] instance = select("SELECT" + hint + " SVR_VERSION, STATUS$ FROM SYS.V$INSTANCE" + where, params, rs -> {
			rs.next();
			return new String[] { rs.getString(1), StringUtil.trim(rs.getString(2)) };
		});
		return select("SELECT" + hint + " NAME, DB_VERSION, PAGE_SIZE, EXTENT_SIZE FROM SYS.V$DATABASE" + where, params,
				rs -> {
					rs.next();
					return new Database(rs.getString(1), rs.getString(2), rs.getInt(3), rs.getInt(4), instance[0],
							instance[1]);
				});
	}

	@Override
	public void updateDatabaseStatistic() {
		execute("ANALYZE");
	}
}

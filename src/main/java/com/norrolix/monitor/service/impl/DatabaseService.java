package com.norrolix.monitor.service.impl;

import java.util.List;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.monitor.Util;
import com.norrolix.monitor.dao.IDatabaseDao;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;
import com.norrolix.monitor.service.IDatabaseService;

/**
 * The database facts of the maintenance wizards: the columns of the database monitor (V$DATABASE), one row each.
 */
@Service
public class DatabaseService implements IDatabaseService {

	private static final int DATABASE_COLUMNS = 14;

	private final IDatabaseDao databaseDao = DaoFactory.getDao(IDatabaseDao.class);

	/** One row (column name, value) per column of the site's database; without a site, of the first site listed. */
	@Override
	public SQLRow[] getDatabase(Long siteId) {
		List<FilterCond> site = siteId == null ? null : List.of(new FilterCond(0, 1, String.valueOf(siteId)));
		SQLRow database = databaseDao.getDatabase(site, null).get(0);
		List<ColumnInfo> columns = Util.getColumnInfos(DATABASE_COLUMNS);
		SQLRow[] rows = new SQLRow[columns.size() - 1];
		for (int i = 1; i < columns.size(); i++) {
			rows[i - 1] = new SQLRow(new Object[] { columns.get(i).getDisplayName(), database.getValue(i) });
		}
		return rows;
	}
}

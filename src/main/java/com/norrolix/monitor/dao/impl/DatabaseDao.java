package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.dao.IDatabaseDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

/**
 * The database (SYS.V$DATABASE) and its instances (SYS.V$INSTANCE): one row per site, value 0 the site.
 */
@Service
public class DatabaseDao extends BaseDao implements IDatabaseDao {

	/** The columns of set 14, filtered and ordered through Util; without a sort by site. */
	@Override
	public List<SQLRow> getDatabase(List<FilterCond> filterCondList, OrderByObject obj) {
		return selectRows(ViewQuery.columnSet(14, "SYS.V$DATABASE", null, filterCondList, obj, 0, 0, getMppHint()),
				null);
	}

	/**
	 * Site, instance name, host name, server version, start time, status and mode (the detail columns of
	 * DatabaseForm), by site. The instance columns have no column set in Util to filter or sort on, so the filter
	 * conditions and the order are not applied (DatabaseForm passes none).
	 */
	@Override
	public List<SQLRow> getInstance(List<FilterCond> filterCondList, OrderByObject obj) {
		return selectRows(debug("SELECT" + getMppHint() + " SF_GET_EP_SEQNO(rowid), INSTANCE_NAME, HOST_NAME,"
				+ " SVR_VERSION, START_TIME, STATUS$, MODE$ FROM SYS.V$INSTANCE ORDER BY SF_GET_EP_SEQNO(rowid)"),
				null);
	}
}

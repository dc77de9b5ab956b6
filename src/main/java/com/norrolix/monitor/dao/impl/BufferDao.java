package com.norrolix.monitor.dao.impl;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.dao.IBufferDao;
import com.norrolix.monitor.model.FilterCond;

import java.util.List;

/**
 * The buffer pools of every site (SYS.V$BUFFERPOOL) as column set 9: value 1 is the pool's id, value 2 its name
 * (NORMAL, KEEP, RECYCLE, FAST, ROLL), value 13 its hit ratio from 0 to 1.
 */
@Service
public class BufferDao extends BaseDao implements IBufferDao {

	@Override
	public List<SQLRow> getBufferPool(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum) {
		return selectRows(ViewQuery.columnSet(9, "SYS.V$BUFFERPOOL", "ID", filterCondList, obj, pageSize, pageNum,
				getMppHint()), null);
	}
}

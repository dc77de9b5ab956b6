package com.norrolix.tool.dao.impl;

import com.norrolix.common.service.Service;
import com.norrolix.monitor.dao.impl.BaseDao;
import com.norrolix.tool.dao.IExplainPlanDao;

/**
 * Execution plans through the server's EXPLAIN statement on the current session.
 */
@Service
public class ExplainPlanDao extends BaseDao implements IExplainPlanDao {

	/** The rows that {@code EXPLAIN sql} returns, one line each; a statement the server can't plan fails. */
	@Override
	public String getExplainPlan(String sql) {
		return select("EXPLAIN " + sql, rs -> {
			StringBuilder plan = new StringBuilder();
			while (rs.next()) {
				if (plan.length() > 0) {
					plan.append('\n');
				}
				plan.append(rs.getString(1));
			}
			return plan.toString();
		});
	}
}

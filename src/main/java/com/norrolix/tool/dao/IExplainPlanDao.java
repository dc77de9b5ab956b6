package com.norrolix.tool.dao;

/**
 * Execution plans on the current session.
 */
public interface IExplainPlanDao {

	/** The server's execution plan of the statement, as text. */
	String getExplainPlan(String sql);
}

/*
 * Session lists come paged and filtered or just filtered; statements and statistics take a session
 * id and a site id that can be null, while closing and cancelling take only a session id.
 */
package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

/**
 * Sessions, their statements and statistics; closing and cancelling sessions.
 */
public interface ISessionDao {

	List<SQLRow> getSessions(List<FilterCond> filterCondList, OrderByObject obj, long pageSize, long pageNum);

	List<SQLRow> getSession_history(List<FilterCond> filterCondList, OrderByObject obj);

	List<SQLRow> getStmts(long sessionID, Long siteId);

	List<SQLRow> getSessionStat(long sessionID, Long siteId);

	long getSessionsCount(List<FilterCond> rowFilterCondList);

	void closeSession(long sessionId);

	void cancelSession(long sessionId);
}

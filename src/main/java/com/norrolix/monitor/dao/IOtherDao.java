package com.norrolix.monitor.dao;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.FilterCond;

/**
 * SQL capture and the pre-return history.
 */
public interface IOtherDao {

	/** Rows of column set 4; value 0 of the first row is the capture state as an integer text. */
	List<SQLRow> getCapture(List<FilterCond> filterCondList, OrderByObject obj);

	/** Rows of column set 5. */
	List<SQLRow> getPreReturnHistory(List<FilterCond> filterCondList, OrderByObject obj);

	/** Whether an SQL capture is running; siteId null = the connected site. */
	boolean isCaptureStart(Long siteId);

	/** Starts capturing SQL into the directory for the given time. */
	void startCapture(String capturePath, long time);

	void stopCapture();
}

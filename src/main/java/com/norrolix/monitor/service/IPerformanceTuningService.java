package com.norrolix.monitor.service;

import java.util.List;

import com.norrolix.common.persistence.model.SQLRow;

/**
 * Figures for the memory and thread tuning wizards.
 */
public interface IPerformanceTuningService {

	/** The system facts as rows. */
	SQLRow[] getSysInfo();

	/** The thread parameters as rows. */
	List<SQLRow> getThreadPara();
}

package com.norrolix.monitor.service;

import com.norrolix.common.persistence.model.SQLRow;

/**
 * The database facts shown by the maintenance dialogs.
 */
public interface IDatabaseService {

	/** The database facts of a site (null = the first site, a single server's only one) as rows of name and value. */
	SQLRow[] getDatabase(Long siteId);
}

package com.norrolix.monitor.dao;

import java.util.List;
import java.util.Map;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.monitor.model.DataFile;
import com.norrolix.monitor.model.SysInfo;

/**
 * Figures and changes for the tuning wizards: parameters, buffer pools, data files, index advice.
 */
public interface IPerformanceTuningDao {

	/** The index advice for the SQL, each as "schema.table(col1,col2)". */
	List<String> getAdviceInfos(String sql);

	/** Per buffer pool: name, ..., hit ratio, used ratio; siteId null = the connected site, allSites = every site. */
	List<SQLRow> getBufferPool(Long siteId, boolean allSites);

	/** The data files of a site (null = the connected site). */
	List<DataFile> getDataFile(Long siteId);

	List<String> getIndexsByTableName(String schemaName, String tableName);

	/** One row: bytes received, bytes sent. */
	SQLRow getNetInfo();

	/** The integer value of the parameter; scope 1 = the running value. */
	int getParaValue(int scope, String paraName);

	/** Rows of (statistic name, value). */
	List<SQLRow> getPerformancePara();

	/** The chart points of the index's segments. */
	Map<Double, Double> getSegmentInfo(long indexId);

	/** The system facts of a site (null = the connected site). */
	SysInfo getSysInfo(Long siteId);

	void modifyDataFileSize(DataFile dataFile);

	/** Sets the parameter; scope 1 = the running value, 2 = the value in the ini file. */
	void setParaValue(int scope, String paraName, Integer value);
}

package com.norrolix.monitor.dao.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.service.Service;
import com.norrolix.monitor.dao.IPerformanceTuningDao;
import com.norrolix.monitor.model.DataFile;
import com.norrolix.monitor.model.SysInfo;
import com.norrolix.monitor.model.TableSpace;

/**
 * Figures and changes for the tuning wizards: parameters of SYS.V$DM_INI (set through SF_SET_SYSTEM_PARA_VALUE), buffer
 * pools (V$BUFFERPOOL), data files (V$DATAFILE, resized through SP_RESIZE_DATAFILE), statistics (V$SYSSTAT), the host's
 * memory and processors (V$SYSTEMINFO), and the server's index advice (SF_INDEX_ADVICE) and index pages (SF_INDEX_PAGES).
 */
@Service
public class PerformanceTuningDao extends BaseDao implements IPerformanceTuningDao {

	private static final double MB = 1024 * 1024;

	/** The advice of the server for the query, each "SCHEMA.TABLE(COL1,COL2)": an index for a table it would scan. */
	@Override
	public List<String> getAdviceInfos(String sql) {
		return selectStrings(debug("SELECT ADVICE FROM SF_INDEX_ADVICE(?)"), new Object[] { sql });
	}

	/**
	 * Per buffer pool, in pool order: name, size in MB, hit ratio (1 - physical / logical reads, NaN before the first
	 * read) and used ratio (pages not free / pages), the ratios as Double from 0 to 1. With allSites or a site the
	 * query asks every site, summing a pool's figures over the sites asked.
	 */
	@Override
	public List<SQLRow> getBufferPool(Long siteId, boolean allSites) {
		String sql = "SELECT" + (allSites || siteId != null ? getMppHint() : "") + " NAME, SUM(TOTAL_SIZE),"
				+ " SUM(N_LOGIC_READS), SUM(N_PHY_READS), SUM(N_PAGES), SUM(FREE) FROM SYS.V$BUFFERPOOL"
				+ siteWhere(siteId, " GROUP BY NAME ORDER BY MIN(ID)");
		return select(debug(sql), siteParams(siteId), rs -> {
			List<SQLRow> pools = new ArrayList<SQLRow>();
			while (rs.next()) {
				double logicReads = rs.getLong(3), pages = rs.getLong(5);
				pools.add(new SQLRow(new Object[] { rs.getString(1), rs.getLong(2),
						(logicReads - rs.getLong(4)) / logicReads, (pages - rs.getLong(6)) / pages }));
			}
			return pools;
		});
	}

	/** The data files with their tablespace, size in MB and use ratio (pages not free / pages, 0 to 1). */
	@Override
	public List<DataFile> getDataFile(Long siteId) {
		String sql = "SELECT" + siteHint(siteId) + " DF.PATH, DF.TOTAL_SIZE, DF.FREE_SIZE,"
				+ " DF.PAGE_SIZE, TS.NAME FROM SYS.V$DATAFILE DF JOIN SYS.V$TABLESPACE TS ON TS.ID = DF.GROUP_ID"
				+ " AND SF_GET_EP_SEQNO(TS.ROWID) = SF_GET_EP_SEQNO(DF.ROWID)"
				+ (siteId != null ? " WHERE SF_GET_EP_SEQNO(DF.ROWID) = ?" : "") + " ORDER BY TS.ID, DF.ID";
		return select(debug(sql), siteParams(siteId), rs -> {
			List<DataFile> files = new ArrayList<DataFile>();
			while (rs.next()) {
				double pages = rs.getLong(2);
				files.add(new DataFile(rs.getString(1), (int) (pages * rs.getLong(4) / MB),
						(pages - rs.getLong(3)) / pages, new TableSpace(rs.getString(5))));
			}
			return files;
		});
	}

	/** The names of the indexes of the table. */
	@Override
	public List<String> getIndexsByTableName(String schemaName, String tableName) {
		return selectStrings(debug("SELECT INDEX_NAME FROM INFORMATION_SCHEMA.INDEXES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?"
				+ " ORDER BY INDEX_NAME"), new Object[] { schemaName, tableName });
	}

	/** One row: bytes received from the clients, bytes sent to them (Long). */
	@Override
	public SQLRow getNetInfo() {
		String sql = "SELECT SUM(CASE NAME WHEN 'bytes received from client' THEN STAT_VAL END),"
				+ " SUM(CASE NAME WHEN 'bytes sent to client' THEN STAT_VAL END) FROM SYS.V$SYSSTAT";
		return select(debug(sql), rs -> {
			rs.next();
			return new SQLRow(new Object[] { rs.getLong(1), rs.getLong(2) });
		});
	}

	/**
	 * The integer value of the parameter (name in any case): scope 2 the value in the ini file, otherwise the running
	 * one. An unknown parameter is a DataAccessException.
	 */
	@Override
	public int getParaValue(int scope, String paraName) {
		String sql = "SELECT " + (scope == 2 ? "FILE_VALUE" : "PARA_VALUE")
				+ " FROM SYS.V$DM_INI WHERE UPPER(PARA_NAME) = UPPER(?)";
		return select(debug(sql), new Object[] { paraName }, rs -> {
			if (!rs.next()) {
				throw new DataAccessException("Invalid parameter name: " + paraName);
			}
			return rs.getInt(1);
		});
	}

	/** Every statistic of the server: name, value as Long (counts and bytes). */
	@Override
	public List<SQLRow> getPerformancePara() {
		return select(debug("SELECT NAME, STAT_VAL FROM SYS.V$SYSSTAT ORDER BY STATID"), rs -> {
			List<SQLRow> stats = new ArrayList<SQLRow>();
			while (rs.next()) {
				stats.add(new SQLRow(new Object[] { rs.getString(1), rs.getLong(2) }));
			}
			return stats;
		});
	}

	/** The leaf pages of the index (id as the table DAO gives it) in key order: page number (from 1) to used ratio. */
	@Override
	public Map<Double, Double> getSegmentInfo(long indexId) {
		return select(debug("SELECT PAGE_NO, USED_RATIO FROM SF_INDEX_PAGES(?) ORDER BY PAGE_NO"), new Object[] { indexId },
				rs -> {
					Map<Double, Double> points = new LinkedHashMap<Double, Double>();
					while (rs.next()) {
						points.put(rs.getDouble(1), rs.getDouble(2));
					}
					return points;
				});
	}

	/** The host's physical and virtual memory, total and free in MB, and its processors. */
	@Override
	public SysInfo getSysInfo(Long siteId) {
		String sql = "SELECT" + siteHint(siteId) + " TOTAL_PHY_SIZE, FREE_PHY_SIZE, TOTAL_VIR_SIZE,"
				+ " FREE_VIR_SIZE, N_CPU FROM SYS.V$SYSTEMINFO" + siteWhere(siteId, "");
		return select(debug(sql), siteParams(siteId), rs -> {
			rs.next();
			return new SysInfo(rs.getLong(1) / MB, rs.getLong(2) / MB, rs.getLong(3) / MB, rs.getLong(4) / MB, rs.getInt(5));
		});
	}

	/** Resizes the data file to its file size (MB); the server refuses a size below the pages in use. */
	@Override
	public void modifyDataFileSize(DataFile dataFile) {
		update(debug("CALL SP_RESIZE_DATAFILE(?, ?, ?)"),
				new Object[] { dataFile.getTableSpace().getName(), dataFile.getFilePath(), dataFile.getFileSize() });
	}

	/** Sets the parameter for new sessions too: scope 1 the running value (and the ini file's), 2 the ini file's. */
	@Override
	public void setParaValue(int scope, String paraName, Integer value) {
		update(debug("CALL SF_SET_SYSTEM_PARA_VALUE(?, ?, 0, ?)"), new Object[] { paraName, value, scope });
	}
}

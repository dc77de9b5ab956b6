package com.norrolix.monitor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.monitor.model.ColumnInfo;
import com.norrolix.monitor.model.FilterCond;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Column sets of the monitor tables and the SQL fragments (filter, order) built from them.
 */
public class Util {

	/**
	 * Column sets by form/table type. Each entry is "NAME:kind[:width][=valueKey,...]": NAME is the view column (ROWID
	 * = the site, read as SF_GET_EP_SEQNO(rowid); a qualified name is used as written; USED, USED_RATIO and
	 * MAX_USED_RATIO are values the DAO computes), kind is n(umber), s(tring), t(ime) or b(oolean), width 0 means the
	 * default, and the value keys name the texts the DAO shows instead of the codes of that column.
	 */
	private static final Map<Integer, String[]> COLUMN_SETS = new HashMap<Integer, String[]>();

	/** Sessions (V$SESSIONS A, PROTOCOL_TYPE and IP_ADDR from V$CONNECT B); set 1 stops before PORT_TYPE. */
	private static final String[] SESSIONS = { "ROWID:s", "SESS_ID:n", "SESS_SEQ:n", "SQL_TEXT:s:300", "STATE:s",
			"N_STMT:n", "CURR_SCH:s", "USER_NAME:s", "TRX_ID:n", "CREATE_TIME:t", "CLNT_TYPE:s", "TIME_ZONE:s",
			"CHK_CONS:b", "CHK_IDENT:b", "RDONLY:b", "INS_NULL:b", "COMPILE_FLAG:b", "AUTO_CMT:b", "DDL_AUTOCMT:b",
			"RS_FOR_QRY:b", "CHK_NET:b", "THRD_ID:n", "CLNT_HOST:s", "APPNAME:s", "OSNAME:s",
			"CONN_TYPE:s=session.type.homogeneous", "PROTOCOL_TYPE:s", "IP_ADDR:s",
			"PORT_TYPE:s=session.type.port_type_tcp,session.type.port_type_udp,session.type.port_type_closed",
			"CLNT_VER:s" };

	static {
		// SQL history: V$SQL_HISTORY A (1-14), V$SESSION_HISTORY B (15-17)
		COLUMN_SETS.put(0, new String[] { "ROWID:s", "SEQ_NO:n", "SESS_ID:n", "TRX_ID:n", "TOP_SQL_TEXT:s:300",
				"SEC_SQL_TEXT:s:200", "THRD_SQL_TEXT:s:200", "START_TIME:t", "TIME_USED:n", "IS_OVER:b", "EXEC_ID:n",
				"THRD_ID:n", "VM:s", "STKFRM:s", "NODE:n", "USER_NAME:s", "CLNT_IP:s", "APPNAME:s" });
		COLUMN_SETS.put(1, Arrays.copyOf(SESSIONS, 28));
		COLUMN_SETS.put(1001, SESSIONS);
		COLUMN_SETS.put(1002, SESSIONS);
		// runtime errors: V$RUNTIME_ERR_HISTORY A (1-11), V$SESSION_HISTORY B (12-14)
		COLUMN_SETS.put(2, new String[] { "ROWID:s", "SEQNO:n", "SESS_ID:n", "TRX_ID:n", "SESS_SEQ:n", "USER_NAME:s",
				"SCH_NAME:s", "ERR_CODE:n", "ERR_TYPE:s=runtimeerr.type.p,runtimeerr.type.u,runtimeerr.type.s",
				"ERR_LINE:n", "ERR_MSG:s:300", "ERR_TIME:t", "CLNT_IP:s", "APPNAME:s", "OSNAME:s" });
		// V$DEADLOCK_HISTORY
		COLUMN_SETS.put(3, new String[] { "ROWID:s", "SEQNO:n", "TRX_ID:n", "SESS_ID:n", "SQL_TEXT:s:300",
				"HAPPEN_TIME:t" });
		// V$CAPTURE
		COLUMN_SETS.put(4, new String[] { "ROWID:s", "SEQ_NO:n", "TRX_ID:n", "SQL_TEXT:s:300", "START_TIME:t",
				"SESS_ID:n", "TIME_USED:n", "CAPTURE_FILE:s:200" });
		// V$PRE_RETURN_HISTORY
		COLUMN_SETS.put(5, new String[] { "ROWID:s", "SEQ_NO:n", "TRX_ID:n", "SQL_TEXT:s:300", "START_TIME:t",
				"SESS_ID:n", "RETURN_ROWS:n", "TIME_USED:n" });
		// V$CACHEITEM
		COLUMN_SETS.put(6, new String[] { "ROWID:s", "ITEM_ID:n", "TYPE$:s", "OVERFLOW:b", "IN_POOL:b", "DISABLED:b",
				"N_REFERENCE:n", "TS_VALUE:n", "ITEM_SIZE:n" });
		// V$TRX
		COLUMN_SETS.put(7, new String[] { "ROWID:s", "ID:n", "NEXT_REC:n", "STATUS:s", "ISOLATION:n", "READ_ONLY:b",
				"THRD_ID:n", "SESS_ID:n", "SESS_SEQ:n", "INS_CNT:n", "DEL_CNT:n", "UPD_CNT:n", "UPD_INS_CNT:n" });
		// V$THREADS
		COLUMN_SETS.put(8, new String[] { "ROWID:s", "ID:n", "NAME:s", "START_TIME:t", "STATE:s", "THRD_DESC:s:200",
				"TRX_ID:n", "SESS_ID:n" });
		// V$BUFFERPOOL
		COLUMN_SETS.put(9, new String[] { "ROWID:s", "ID:n", "NAME:s", "PAGE_SIZE:n", "N_PAGES:n", "N_FIXED:n",
				"FREE:n", "N_DIRTY:n", "N_CLEAR:n", "TOTAL_SIZE:n", "N_LOGIC_READS:n", "N_DISCARD:n", "N_PHY_READS:n",
				"RAT_HIT:n" });
		// the memory pools (V$MEM_POOL as MemoryForm reads them: used and total in KB); USED_RATIO is computed
		COLUMN_SETS.put(10, new String[] { "ROWID:s", "NAME:s:180", "USED_SIZE:n", "TOTAL_SIZE:n", "USED_RATIO:n",
				"DESCRIPTION:s:300" });
		// V$TABLESPACE TS with the data file sums DF (see StorageDao.getTableSpace); 9 and 10 are computed
		COLUMN_SETS.put(11, new String[] { "ROWID:s", "ID:n", "NAME:s",
				"TYPE$:s=tablespace.type.db,tablespace.type.temp",
				"STATUS$:s=monitor.tablespace.status.online,monitor.tablespace.status.offline,monitor.tablespace.status.corrupt",
				"DF.MAX_SIZE:n", "FILE_NUM:n", "TOTAL_SIZE:n", "DF.FREE_SIZE:n", "USED_RATIO:n", "MAX_USED_RATIO:n" });
		// V$RLOGFILE
		COLUMN_SETS.put(12, new String[] { "ROWID:s", "GROUP_ID:n", "FILE_ID:n", "PATH:s:250", "CLIENT_PATH:s:250",
				"CREATE_TIME:t", "RLOG_SIZE:n" });
		// V$RLOGBUF; USED is computed
		COLUMN_SETS.put(13, new String[] { "ROWID:s", "BEGIN_LSN:n", "END_LSN:n", "TOTAL_PAGE:n", "FIXED_PAGES:n",
				"USED:s" });
		// V$DATABASE
		COLUMN_SETS.put(14, new String[] { "ROWID:s", "NAME:s", "DB_VERSION:s", "CREATE_TIME:t", "ARCH_MODE:b",
				"STATUS$:n", "ROLE$:n", "PAGE_SIZE:n", "EXTENT_SIZE:n", "MAX_SIZE:n", "TOTAL_SIZE:n",
				"LAST_CKPT_TIME:t", "OPEN_COUNT:n", "STARTUP_COUNT:n", "LAST_STARTUP_TIME:t" });
		// V$RLOG
		COLUMN_SETS.put(16, new String[] { "ROWID:s", "CUR_FILE_SIZE:n", "LAST_FILE_SIZE:n", "CKPT_LSN:n",
				"FILE_LSN:n", "FLUSH_LSN:n", "CUR_LSN:n", "NEXT_SEQ:n", "N_MAGIC:n", "DB_MAGIC:n", "FLUSH_PAGES:n",
				"FLUSHING_PAGES:n", "CUR_FILE:n", "FREE_SPACE:n", "TOTAL_SPACE:n", "CKPT_N_PAGES:n", "ARCH_LSN:n",
				"CKPT_FLAG:n" });
		// V$DBLINK
		COLUMN_SETS.put(40, new String[] { "ROWID:s", "ID:n", "NAME:s", "OWNER:s", "LOGIN_NAME:s", "HOST_NAME:s",
				"PORT_NUM:n", "LINK_TYPE:s", "CREATE_TIME:t" });
		// V$SYSTEM_EVENT
		COLUMN_SETS.put(41, new String[] { "ROWID:s", "EVENT_ID:n", "EVENT_NAME:s:200", "EVENT_CLASS:s",
				"TOTAL_WAITS:n", "TIME_WAITED:n", "AVERAGE_WAIT:n" });
		// V$HUGE_TABLESPACE
		COLUMN_SETS.put(42, new String[] { "ROWID:s", "ID:n", "NAME:s", "PATHNAME:s:250" });
		// V$DCP_CONNPOOL
		COLUMN_SETS.put(44, new String[] { "ROWID:s", "POOL_ID:n", "USER_NAME:s", "DB_NAME:s", "MIN_CONNS:n",
				"MAX_CONNS:n", "CUR_CONNS:n", "IDLE_CONNS:n", "BUSY_CONNS:n" });
		// V$DCP_INST
		COLUMN_SETS.put(45, new String[] { "ROWID:s", "INST_NAME:s", "INST_HOST:s", "INST_PORT:n", "INST_STATUS:s",
				"N_CONNS:n", "LAST_ACTIVE_TIME:t" });
		// V$RECOVER_STATUS
		COLUMN_SETS.put(46, new String[] { "ROWID:s", "ARCH_DEST:s", "ARCH_TYPE:s", "RECOVER_STATUS:s", "SEND_LSN:n",
				"APPLY_LSN:n", "LAST_SEND_TIME:t", "LAST_APPLY_TIME:t" });
		// V$KEEP_RLOG_PKG
		COLUMN_SETS.put(47, new String[] { "ROWID:s", "DB_MAGIC:n", "PKG_NUM:n", "PKG_SIZE:n", "MIN_LSN:n",
				"MAX_LSN:n", "TOTAL_SIZE:n" });
		// V$RAPPLY_SYS
		COLUMN_SETS.put(48, new String[] { "ROWID:s", "PRIMARY_MAGIC:n", "RECV_LSN:n", "APPLY_LSN:n", "N_TASK:n",
				"TASK_MEM_USED:n", "KEEP_PKG_USED:b", "LAST_RECV_TIME:t", "LAST_APPLY_TIME:t" });
		// V$RAPPLY_LOG_TASK
		COLUMN_SETS.put(49, new String[] { "ROWID:s", "TASK_ID:n", "PKG_LSN:n", "PKG_SEQNO:n", "DATA_LEN:n",
				"TASK_STATUS:s", "RECV_TIME:t" });
		// V$ASMFILE, no site column (AsmForm shows every column; 6 is the disk group it filters on)
		COLUMN_SETS.put(50, new String[] { "NAME:s:250", "FILE_ID:n", "TYPE$:s", "TOTAL_SIZE:n", "CREATE_TIME:t",
				"MODIFY_TIME:t", "GROUP_ID:n" });
		// V$DCR_GROUP, no site column (DcrCfgForm shows every column)
		COLUMN_SETS.put(51, new String[] { "GROUP_SEQNO:n", "GROUP_NAME:s", "GROUP_TYPE:s", "N_EP:n", "EP_LIST:s:200",
				"NETCHK_TIME:n", "DSKCHK_CNT:n" });
		// V$DCR_EP, no site column (DcrCfgForm filters it on column 0, the group)
		COLUMN_SETS.put(52, new String[] { "GROUP_NAME:s", "EP_NAME:s", "EP_SEQNO:n", "EP_HOST:s", "EP_PORT:n",
				"EP_SHM_KEY:n", "EP_HOME:s:250" });
		// V$SESSION_STAT, selected whole (no site column)
		COLUMN_SETS.put(53, new String[] { "SESSID:n", "LOGIC_READ_CNT:n", "PHY_READ_CNT:n", "PHY_WRITE_CNT:n",
				"SEL_STMT_CNT:n", "INS_STMT_CNT:n", "UPD_STMT_CNT:n", "DEL_STMT_CNT:n", "DDL_STMT_CNT:n", "COMMIT_CNT:n",
				"ROLLBACK_CNT:n", "RECV_BYTES:n", "SEND_BYTES:n" });
		// V$DB_OBJECT_CACHE
		COLUMN_SETS.put(54, new String[] { "ROWID:s", "OBJ_ID:n", "OBJ_NAME:s", "OBJ_TYPE:s", "SCH_ID:n",
				"N_REFERENCE:n", "IN_USE:b", "LOAD_TIME:t" });
		// V$RLOG_PKG
		COLUMN_SETS.put(57, new String[] { "ROWID:s", "SEQ_NO:n", "DB_MAGIC:n", "MIN_LSN:n", "MAX_LSN:n", "PKG_LEN:n",
				"DATA_LEN:n", "ENCRYPT_FLAG:b", "COMPRESS_FLAG:b" });
		// V$RLOG_PKG_STAT
		COLUMN_SETS.put(58, new String[] { "ROWID:s", "N_PKG:n", "TOTAL_PKG_LEN:n", "AVG_PKG_LEN:n", "MAX_PKG_LEN:n",
				"N_COMPRESS:n", "N_ENCRYPT:n" });
	}

	/**
	 * The columns of a monitor table, as a new list the caller may change. Element i has colNO i and describes value i
	 * of the rows the DAO returns; element 0 is the site column (colName "ROWID") except for types 50-53. An unknown
	 * type gives an empty list.
	 */
	public static List<ColumnInfo> getColumnInfos(int type) {
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		String[] specs = COLUMN_SETS.get(type);
		if (specs == null) {
			return columns;
		}
		for (int i = 0; i < specs.length; i++) {
			String spec = specs[i];
			String[] valueList = null;
			int eq = spec.indexOf('=');
			if (eq >= 0) {
				String[] keys = spec.substring(eq + 1).split(",");
				valueList = new String[keys.length];
				for (int k = 0; k < keys.length; k++) {
					valueList[k] = Messages.getMessage(keys[k]);
				}
				spec = spec.substring(0, eq);
			}
			String[] parts = spec.split(":");
			String name = parts[0];
			int width = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
			// CLNT_VER exists only from the servers of column set 1002 on.
			boolean supported = type != 1001 || !"CLNT_VER".equals(name);
			columns.add(new ColumnInfo(i, name, Messages.getMessage(displayKey(type, i, name)), "nstb".indexOf(parts[1]),
					width, supported, valueList));
		}
		return columns;
	}

	private static String displayKey(int type, int colNo, String colName) {
		if ("ROWID".equals(colName)) {
			return "editor.columnname.site";
		}
		if (type == 0) {
			return "editor.sql.sql.columnname" + (colNo - 1);
		}
		if (type == 1 || type == 1001 || type == 1002) {
			return "editor.session.session.column" + (colNo - 1);
		}
		return "column." + type + "." + colNo;
	}

	/**
	 * The WHERE suffix for the row filter: " AND <condition>" per condition, "" without any. Columns are qualified with
	 * the alias of their range: aliases[k] serves the column numbers from seperates[k-1] (0 for k = 0) up to
	 * seperates[k]; aliases null leaves them unqualified. Conditions on excludedColNos (which the DAO checks in Java)
	 * and on columns the type does not have are skipped. Equal conditions on the site column are joined with OR, as a
	 * row belongs to one site. Values are written as quoted literals.
	 */
	public static String getFilterSql(List<FilterCond> conds, int type, String[] aliases, int[] excludedColNos,
			int[] seperates) {
		if (conds == null || conds.isEmpty()) {
			return "";
		}
		List<ColumnInfo> columns = getColumnInfos(type);
		StringBuilder sql = new StringBuilder();
		StringBuilder sites = new StringBuilder();
		for (FilterCond cond : conds) {
			int colNo = cond.getColNo();
			if (colNo >= columns.size() || contains(excludedColNos, colNo)) {
				continue;
			}
			ColumnInfo column = columns.get(colNo);
			String condition = condition(column(column, alias(colNo, aliases, seperates)), cond.getOpt(),
					cond.getValue());
			if (condition == null) {
				continue;
			}
			if (cond.getOpt() == 1 && "ROWID".equals(column.getColName())) {
				sites.append(sites.length() == 0 ? "" : " OR ").append(condition);
			} else {
				sql.append(" AND ").append(condition);
			}
		}
		if (sites.length() > 0) {
			sql.append(" AND (").append(sites).append(")");
		}
		return sql.toString();
	}

	/**
	 * The " ORDER BY" clause for a sort on one column, qualified like getFilterSql. Rows stay grouped by site: a set
	 * with a site column is ordered by the site first.
	 */
	public static String getOrderSql(OrderByObject obj, int type, String[] aliases, int[] seperates) {
		List<ColumnInfo> columns = getColumnInfos(type);
		int colNo = obj.getColNo();
		String direction = obj.isAsc() ? " ASC" : " DESC";
		StringBuilder sql = new StringBuilder(" ORDER BY ");
		if ("ROWID".equals(columns.get(0).getColName())) {
			sql.append(column(columns.get(0), alias(0, aliases, seperates)));
			if (colNo == 0) {
				return sql.append(direction).toString();
			}
			sql.append(",");
		}
		return sql.append(column(columns.get(colNo), alias(colNo, aliases, seperates))).append(direction).toString();
	}

	private static boolean contains(int[] colNos, int colNo) {
		if (colNos != null) {
			for (int c : colNos) {
				if (c == colNo) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The alias of a column number: one alias per range between the separators, the last alias for the rest.
	 */
	private static String alias(int colNo, String[] aliases, int[] seperates) {
		if (aliases == null) {
			return null;
		}
		int range = 0;
		if (seperates != null) {
			for (int seperate : seperates) {
				if (colNo >= seperate) {
					range++;
				}
			}
		}
		return aliases[Math.min(range, aliases.length - 1)];
	}

	/**
	 * The SQL expression of a column: the site number for ROWID, a qualified name as written, otherwise the name with
	 * the alias.
	 */
	private static String column(ColumnInfo column, String alias) {
		String prefix = alias == null ? "" : alias + ".";
		if ("ROWID".equals(column.getColName())) {
			return "SF_GET_EP_SEQNO(" + prefix + "rowid)";
		}
		if (column.getColName().indexOf('.') >= 0) {
			return column.getColName();
		}
		return prefix + column.getColName();
	}

	private static String condition(String column, int opt, String value) {
		String v = SQLUtil.processSingleQuoteOfName(value);
		switch (opt) {
		case 1:
			return column + " = '" + v + "'";
		case 2:
			return column + " > '" + v + "'";
		case 3:
			return column + " < '" + v + "'";
		case 4:
			return column + " LIKE '%" + v + "%'";
		case 5:
			return column + " NOT LIKE '%" + v + "%'";
		case 6:
			return column + " <= '" + v + "'";
		case 7:
			return column + " >= '" + v + "'";
		case 8:
			return column + " <> '" + v + "'";
		default:
			return null;
		}
	}
}

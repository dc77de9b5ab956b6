// Stand-in for the database server: the routines behind its tuning figures (schema.sql, block PerformanceTuningDao),
// worked out from H2's own parser and index pages and from the stand-in's data file rows.
package com.norrolix.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.h2.command.query.Select;
import org.h2.engine.SessionLocal;
import org.h2.expression.ExpressionVisitor;
import org.h2.index.Index;
import org.h2.mvstore.Page;
import org.h2.mvstore.db.MVIndex;
import org.h2.schema.Schema;
import org.h2.table.Column;
import org.h2.table.Table;
import org.h2.table.TableFilter;
import org.h2.table.TableType;
import org.h2.tools.SimpleResultSet;

/**
 * Tuning routines of the server. The table functions answer H2's column-list probe (a call on the connection
 * "jdbc:columnlist:connection") with their empty result.
 */
public final class TuningRoutines {

	private TuningRoutines() {
	}

	/**
	 * SP_RESIZE_DATAFILE(tablespace, path, size): sets the data file of the tablespace to size MB (on every site), its
	 * free pages and the tablespace's total following. A size below the pages in use is refused.
	 */
	public static void spResizeDatafile(Connection conn, String tablespace, String path, int sizeMb) throws SQLException {
		String file = " WHERE PATH = ?2 AND GROUP_ID IN (SELECT ID FROM SYS.V$TABLESPACE WHERE NAME = ?1)";
		try (PreparedStatement ps = conn.prepareStatement("SELECT MIN(?3 * 1048576 / PAGE_SIZE"
				+ " - (TOTAL_SIZE - LEAST(FREE_SIZE, REAL_FREE_SIZE))) FROM SYS.V$DATAFILE" + file)) {
			bind(ps, tablespace, path, sizeMb);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				if (rs.getObject(1) == null) {
					throw new SQLException("Invalid data file: " + path, "HY000", -2405);
				}
				if (rs.getLong(1) < 0) {
					throw new SQLException("Data file " + path + " uses more than " + sizeMb + " MB", "HY000", -2410);
				}
			}
		}
		try (PreparedStatement ps = conn.prepareStatement("UPDATE SYS.V$DATAFILE SET"
				+ " FREE_SIZE = FREE_SIZE + ?3 * 1048576 / PAGE_SIZE - TOTAL_SIZE,"
				+ " REAL_FREE_SIZE = REAL_FREE_SIZE + ?3 * 1048576 / PAGE_SIZE - TOTAL_SIZE,"
				+ " TOTAL_SIZE = ?3 * 1048576 / PAGE_SIZE, MODIFY_TIME = LOCALTIMESTAMP"
				+ file);
				PreparedStatement total = conn.prepareStatement("UPDATE SYS.V$TABLESPACE TS SET TOTAL_SIZE ="
						+ " (SELECT SUM(TOTAL_SIZE) FROM SYS.V$DATAFILE DF WHERE DF.GROUP_ID = TS.ID"
						+ " AND SF_GET_EP_SEQNO(DF.ROWID) = SF_GET_EP_SEQNO(TS.ROWID)) WHERE NAME = ?")) {
			bind(ps, tablespace, path, sizeMb);
			ps.executeUpdate();
			total.setString(1, tablespace);
			total.executeUpdate();
		}
	}

	/**
	 * SF_INDEX_ADVICE(sql): one row ADVICE "SCHEMA.TABLE(C1,C2)" per base table of the query (a trailing ";"
	 * allowed) whose WHERE columns, in table order, include none that leads an existing index of that table.
	 */
	public static ResultSet sfIndexAdvice(Connection conn, String sql) throws SQLException {
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("ADVICE", Types.VARCHAR, 0, 0);
		if (isColumnListProbe(conn)
				|| !(Routines.session(conn).prepare(sql.trim().replaceFirst(";+$", "")) instanceof Select select)
				|| select.getCondition() == null) {
			return result;
		}
		Set<Table> tables = new LinkedHashSet<Table>();
		for (TableFilter filter = select.getTopTableFilter(); filter != null; filter = filter.getJoin()) {
			if (filter.getTable().getTableType() == TableType.TABLE) {
				tables.add(filter.getTable());
			}
		}
		for (Table table : tables) {
			HashSet<Column> used = new HashSet<Column>();
			select.getCondition().isEverything(ExpressionVisitor.getColumnsVisitor(used, table));
			TreeMap<Integer, String> columns = new TreeMap<Integer, String>();
			for (Column column : used) {
				columns.put(column.getColumnId(), column.getName());
			}
			String schema = table.getSchema().getName(), name = table.getName();
			try (PreparedStatement ps = conn.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.INDEX_COLUMNS"
					+ " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND ORDINAL_POSITION = 1")) {
				ps.setString(1, schema);
				ps.setString(2, name);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						if (columns.containsValue(rs.getString(1))) {
							columns.clear();
						}
					}
				}
			}
			if (!columns.isEmpty()) {
				result.addRow(schema + "." + name + "(" + String.join(",", columns.values()) + ")");
			}
		}
		return result;
	}

	/**
	 * SF_INDEX_PAGES(index_id): the leaf pages of the index (id as DB_OBJECT_ID('INDEX', ...)) in key order, each as
	 * PAGE_NO (from 1) and USED_RATIO, its keys over the keys a page holds before it splits (0..1). An unknown id is
	 * an error.
	 */
	public static ResultSet sfIndexPages(Connection conn, long indexId) throws SQLException {
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("PAGE_NO", Types.INTEGER, 0, 0);
		result.addColumn("USED_RATIO", Types.DOUBLE, 0, 0);
		if (isColumnListProbe(conn)) {
			return result;
		}
		SessionLocal session = Routines.session(conn);
		for (Schema schema : session.getDatabase().getAllSchemas()) {
			for (Index index : schema.getAllIndexes()) {
				if (index.getId() == indexId && index instanceof MVIndex<?, ?> mvIndex) {
					List<Integer> leafKeys = new ArrayList<Integer>();
					addLeafKeys(mvIndex.getMVMap().getRootPage(), leafKeys);
					double keysPerPage = session.getDatabase().getStore().getMvStore().getKeysPerPage();
					for (int i = 0; i < leafKeys.size(); i++) {
						result.addRow(i + 1, Math.min(1, leafKeys.get(i) / keysPerPage));
					}
					return result;
				}
			}
		}
		throw new SQLException("Invalid index: " + indexId, "HY000", -2207);
	}

	/** Adds the key count of each leaf under the page, in key order. */
	private static void addLeafKeys(Page<?, ?> page, List<Integer> leafKeys) {
		if (page.isLeaf()) {
			leafKeys.add(page.getKeyCount());
			return;
		}
		for (int i = 0; i < page.getRawChildPageCount(); i++) {
			addLeafKeys(page.getChildPage(i), leafKeys);
		}
	}

	private static void bind(PreparedStatement ps, String tablespace, String path, int sizeMb) throws SQLException {
		ps.setString(1, tablespace);
		ps.setString(2, path);
		ps.setLong(3, sizeMb);
	}

	private static boolean isColumnListProbe(Connection conn) throws SQLException {
		return conn.getMetaData().getURL().startsWith("jdbc:columnlist:");
	}
}

package com.norrolix.manager.dao.impl;

import java.util.ArrayList;
import java.util.List;

import com.norrolix.common.service.Service;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.monitor.dao.impl.BaseDao;

/**
 * Tables and indexes of the current session's database, from INFORMATION_SCHEMA. Table type 2 (user tables) = the
 * base tables; any other type has no tables. An index's id is the server's object id of the index.
 */
@Service
public class TableDao extends BaseDao implements ITableDao {

	private static final int USER_TABLES = 2;

	@Override
	public List<Table> getTables(Schema schema, int tableType, boolean orderByName) {
		return getTables(schema, null, tableType, orderByName);
	}

	@Override
	public List<Table> getTables(Schema schema, String namePattern, int tableType, boolean orderByName) {
		List<Table> tables = new ArrayList<Table>();
		for (String name : tableNames(schema.getName(), namePattern, tableType, orderByName)) {
			Table table = new Table();
			table.setName(name);
			table.setSchema(schema);
			tables.add(table);
		}
		return tables;
	}

	/** The names sorted. */
	@Override
	public List<String> getTableNames(String schemaName, int tableType) {
		return tableNames(schemaName, null, tableType, true);
	}

	/** All indexes of the table, those of its constraints too, sorted by name. */
	@Override
	public List<Index> getTableIndexes(Table table) {
		return select("SELECT DB_OBJECT_ID('INDEX', INDEX_SCHEMA, INDEX_NAME), INDEX_SCHEMA, INDEX_NAME"
				+ " FROM INFORMATION_SCHEMA.INDEXES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY INDEX_NAME",
				new Object[] { table.getSchema().getName(), table.getName() }, rs -> {
					List<Index> indexes = new ArrayList<Index>();
					while (rs.next()) {
						indexes.add(new Index(rs.getLong(1), rs.getString(2), rs.getString(3)));
					}
					return indexes;
				});
	}

	/**
	 * Drops the index and creates it again from its definition (DB_OBJECT_SQL), keeping its name. The index a
	 * constraint made for itself goes with that constraint: the constraint is dropped, the index created and the
	 * constraint added on it again (a primary key creates its own). Each DDL statement commits; the definitions are
	 * read before the first. A constraint that another one references can't be dropped: that fails before anything
	 * changes.
	 */
	@Override
	public void rebuildIndex(Index index) {
		String schema = index.getSchemaName();
		String[] def = select("SELECT DB_OBJECT_SQL('INDEX', I.INDEX_SCHEMA, I.INDEX_NAME), I.INDEX_TYPE_NAME,"
				+ " I.TABLE_SCHEMA, I.TABLE_NAME, C.CONSTRAINT_SCHEMA, C.CONSTRAINT_NAME,"
				+ " DB_OBJECT_SQL('CONSTRAINT', C.CONSTRAINT_SCHEMA, C.CONSTRAINT_NAME)"
				+ " FROM INFORMATION_SCHEMA.INDEXES I LEFT JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS C"
				+ " ON I.IS_GENERATED AND C.INDEX_SCHEMA = I.INDEX_SCHEMA AND C.INDEX_NAME = I.INDEX_NAME"
				+ " WHERE I.INDEX_SCHEMA = ? AND I.INDEX_NAME = ?", new Object[] { schema, index.getName() }, rs -> {
					rs.next();
					String[] values = new String[7];
					for (int i = 0; i < values.length; i++) {
						values[i] = rs.getString(i + 1);
					}
					return values;
				});
		if (def[5] == null) {
			execute("DROP INDEX " + quote(schema) + "." + quote(index.getName()));
			execute(def[0]);
		} else {
			execute("ALTER TABLE " + quote(def[2]) + "." + quote(def[3]) + " DROP CONSTRAINT " + quote(def[4]) + "."
					+ quote(def[5]));
			if (!"PRIMARY KEY".equals(def[1])) {
				execute(def[0]);
			}
			execute(def[6]);
		}
	}

	/** ANALYZE TABLE gathers the statistics of all columns at once, which serves each flag; no flag gathers nothing. */
	@Override
	public void updateTableStatistic(Table table, boolean allColumns, boolean indexedColumns, boolean indexes) {
		if (allColumns || indexedColumns || indexes) {
			execute("ANALYZE TABLE " + quote(table.getSchema().getName()) + "." + quote(table.getName()));
		}
	}

	private List<String> tableNames(String schemaName, String namePattern, int tableType, boolean orderByName) {
		StringBuilder sql = new StringBuilder(
				"SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_TYPE = ?");
		List<Object> params = new ArrayList<Object>();
		params.add(schemaName);
		params.add(tableType == USER_TABLES ? "BASE TABLE" : null);
		if (namePattern != null) {
			sql.append(" AND TABLE_NAME LIKE ?");
			params.add(namePattern);
		}
		if (orderByName) {
			sql.append(" ORDER BY TABLE_NAME");
		}
		return selectStrings(sql.toString(), params.toArray());
	}

	/** The name as a quoted identifier. */
	private static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}
}

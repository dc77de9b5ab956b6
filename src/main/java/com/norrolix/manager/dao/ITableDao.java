package com.norrolix.manager.dao;

import java.util.List;

import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;

/**
 * Tables and their indexes in the current session's database. Table type 2 = user tables (the only type the callers
 * ask for).
 */
public interface ITableDao {

	/** The tables of the schema (each with that schema set), sorted by name when {@code orderByName}. */
	List<Table> getTables(Schema schema, int tableType, boolean orderByName);

	/** Like {@link #getTables(Schema, int, boolean)}, limited to names matching the LIKE pattern; null = all. */
	List<Table> getTables(Schema schema, String namePattern, int tableType, boolean orderByName);

	List<String> getTableNames(String schemaName, int tableType);

	List<Index> getTableIndexes(Table table);

	/** Rebuilds the index; failures come as DataAccessException. */
	void rebuildIndex(Index index);

	/** Gathers the statistics of the table: of all its columns, of its indexed columns, of its indexes. */
	void updateTableStatistic(Table table, boolean allColumns, boolean indexedColumns, boolean indexes);
}

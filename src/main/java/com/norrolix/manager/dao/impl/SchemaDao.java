/*
 * getSchemas builds its list from getSchemaNames, so both share one query, its filter and its name
 * order; each Schema carries only its name.
 */
package com.norrolix.manager.dao.impl;

import java.util.ArrayList;
import java.util.List;

import com.norrolix.common.service.Service;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.monitor.dao.impl.BaseDao;

/**
 * The user schemas of the current session's database (INFORMATION_SCHEMA.SCHEMATA without INFORMATION_SCHEMA and
 * SYS), sorted by name.
 */
@Service
public class SchemaDao extends BaseDao implements ISchemaDao {

	@Override
	public List<Schema> getSchemas() {
		List<Schema> schemas = new ArrayList<Schema>();
		for (String name : getSchemaNames()) {
			Schema schema = new Schema();
			schema.setName(name);
			schemas.add(schema);
		}
		return schemas;
	}

	@Override
	public List<String> getSchemaNames() {
		// The two excluded names are bound to the two placeholders in order, and the ORDER BY
		// gives the sort that getSchemas keeps.
		return selectStrings("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME NOT IN (?, ?)"
				+ " ORDER BY SCHEMA_NAME", new Object[] { "INFORMATION_SCHEMA", "SYS" });
	}
}

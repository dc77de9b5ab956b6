package com.norrolix.manager.dao;

import java.util.List;

import com.norrolix.manager.model.Schema;

/**
 * The schemas of the current session's database.
 */
public interface ISchemaDao {

	List<Schema> getSchemas();

	List<String> getSchemaNames();
}

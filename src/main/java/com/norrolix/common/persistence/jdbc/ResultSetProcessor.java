package com.norrolix.common.persistence.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the result set of a query into a result. The caller opens and closes the result set.
 */
public interface ResultSetProcessor<T> {

	T process(ResultSet rs) throws SQLException;
}

package com.norrolix.monitor.dao.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Database;
import com.norrolix.monitor.Constant;
import com.norrolix.monitor.dao.IBaseDao;
import com.norrolix.tool.Globals;

/**
 * Runs SQL on the JDBC connection of the current session (SessionContext, read at each call). Statements and result
 * sets are closed after each call; a SQLException comes out as DataAccessException. Every statement starts with the
 * monitor's tool prefix, so that the server's SQL history tells the monitor's own SQL apart.
 */
@Service
public class BaseDao implements IBaseDao {

	/** Hint that makes the server answer a query on its dynamic views for every site of an MPP system. */
	private static final String MPP_HINT = " /*+ MPP_ALL_SITES */ ";

	/** Runs the query and hands its result set to the processor. */
	public <T> T select(String sql, ResultSetProcessor<T> processor) {
		return select(sql, null, processor);
	}

	/** Runs the query with the parameters bound to its {@code ?} in order and hands the result set to the processor. */
	public <T> T select(String sql, Object[] params, ResultSetProcessor<T> processor) {
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			return processor.process(rs);
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	/** Runs the query with the parameters and returns all its rows. */
	public SQLTable select(String sql, Object[] params) {
		return new SQLTable(selectRows(sql, params));
	}

	/**
	 * Runs the query with the parameters (null: none) and returns every row of the result, value i as the driver gives
	 * column i + 1.
	 */
	protected List<SQLRow> selectRows(String sql, Object[] params) {
		return select(sql, params, rs -> {
			int columns = rs.getMetaData().getColumnCount();
			List<SQLRow> rows = new ArrayList<SQLRow>();
			while (rs.next()) {
				SQLRow row = new SQLRow(columns);
				for (int i = 0; i < columns; i++) {
					row.setValue(i, rs.getObject(i + 1));
				}
				rows.add(row);
			}
			return rows;
		});
	}

	/** Runs the query with the parameters (null: none) and returns the first column of every row as text. */
	protected List<String> selectStrings(String sql, Object[] params) {
		return select(sql, params, rs -> {
			List<String> values = new ArrayList<String>();
			while (rs.next()) {
				values.add(rs.getString(1));
			}
			return values;
		});
	}

	/** Runs a data-changing statement or a procedure call. */
	public void update(String sql) {
		update(sql, null);
	}

	/** Runs a data-changing statement or a procedure call with the parameters bound to its {@code ?}. */
	public void update(String sql, Object[] params) {
		try (PreparedStatement ps = prepare(sql, params)) {
			ps.execute();
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	/** Runs a statement without parameters, e.g. DDL. */
	public void execute(String sql) {
		try (Statement st = connection().createStatement()) {
			st.execute(Globals.getToolPrefix(1) + sql);
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	/** The hint to put after SELECT: empty for a single server, an optimizer hint comment for an MPP system. */
	public String getMppHint() {
		return SessionContext.currentSession().isMpp() ? MPP_HINT : "";
	}

	/** The MPP hint when a site is asked for, so that the server answers for every site and the site can be chosen. */
	protected String siteHint(Long siteId) {
		return siteId != null ? getMppHint() : "";
	}

	/** The WHERE clause choosing the site (a parameter: siteParams), if any, followed by the rest of the statement. */
	protected static String siteWhere(Long siteId, String rest) {
		return (siteId != null ? " WHERE SF_GET_EP_SEQNO(rowid) = ?" : "") + rest;
	}

	/** The site as the one parameter of siteWhere's condition; null (no parameters) without a site. */
	protected static Object[] siteParams(Long siteId) {
		return siteId != null ? new Object[] { siteId } : null;
	}

	/** Appends " AND column = ?" with the value to the parameters when there is one. */
	protected static void condition(StringBuilder sql, List<Object> params, String column, Long value) {
		if (value != null) {
			sql.append(" AND ").append(column).append(" = ?");
			params.add(value);
		}
	}

	/** Prints the SQL in debug mode; returns it. */
	protected static String debug(String sql) {
		if (Constant.DEBUG) {
			System.out.println("[sql]:" + sql);
		}
		return sql;
	}

	/** Reads the database and instance facts into the current session under "DATABASE" unless they are there. */
	@Override
	public void setDatabaseInfo() {
		Session session = SessionContext.currentSession();
		if (session.get("DATABASE") != null) {
			return;
		}
		session.set("DATABASE", readDatabase(null));
	}

	/**
	 * The database facts of SYS.V$INSTANCE and SYS.V$DATABASE: without a site as the views answer the session; with
	 * one, on all sites and kept to that site.
	 */
	protected Database readDatabase(Long siteId) {
		String hint = siteHint(siteId);
		String where = siteWhere(siteId, "");
		String[] instance = select(debug("SELECT" + hint + " SVR_VERSION, STATUS$ FROM SYS.V$INSTANCE" + where),
				siteParams(siteId), rs -> {
					rs.next();
					return new String[] { rs.getString(1), StringUtil.trim(rs.getString(2)) };
				});
		return select(debug("SELECT" + hint + " NAME, DB_VERSION, PAGE_SIZE, EXTENT_SIZE FROM SYS.V$DATABASE" + where),
				siteParams(siteId), rs -> {
					rs.next();
					return new Database(rs.getString(1), rs.getString(2), rs.getInt(3), rs.getInt(4), instance[0],
							instance[1]);
				});
	}

	private static Connection connection() {
		return SessionContext.currentSession().getConnection();
	}

	private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
		PreparedStatement ps = connection().prepareStatement(Globals.getToolPrefix(1) + sql);
		try {
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					ps.setObject(i + 1, params[i]);
				}
			}
		} catch (SQLException e) {
			ps.close();
			throw e;
		}
		return ps;
	}
}

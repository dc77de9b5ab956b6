package com.norrolix.monitor.model;

/**
 * Which SQL the SQL monitor shows: client SQL, SQL of the suite's own tools (manager, monitor, analyzer, DTS; hidden
 * unless switched on, SqlDao excludes them by their tool prefix) and JDBC SQL.
 */
public class SqlFilter {

	private boolean showClientSQL;

	private boolean showManagerSQL;

	private boolean showMonitorSQL;

	private boolean showAnalyerSQL;

	private boolean showDtsSQL;

	private boolean showJDBCSQL;

	public void setShowClientSQL(boolean showClientSQL) {
		this.showClientSQL = showClientSQL;
	}

	public boolean isShowManagerSQL() {
		return showManagerSQL;
	}

	public void setShowManagerSQL(boolean showManagerSQL) {
		this.showManagerSQL = showManagerSQL;
	}

	public boolean isShowMonitorSQL() {
		return showMonitorSQL;
	}

	public void setShowMonitorSQL(boolean showMonitorSQL) {
		this.showMonitorSQL = showMonitorSQL;
	}

	public boolean isShowAnalyerSQL() {
		return showAnalyerSQL;
	}

	public void setShowAnalyerSQL(boolean showAnalyerSQL) {
		this.showAnalyerSQL = showAnalyerSQL;
	}

	public boolean isShowDtsSQL() {
		return showDtsSQL;
	}

	public void setShowDtsSQL(boolean showDtsSQL) {
		this.showDtsSQL = showDtsSQL;
	}

	public void setShowJDBCSQL(boolean showJDBCSQL) {
		this.showJDBCSQL = showJDBCSQL;
	}
}

package com.norrolix.monitor.model;

/**
 * Either the node object of the SQL log analysis, or one analysed statement of a SQL log: its latest execution (start
 * time, session, transaction, statement, application, client IP), its text, and the maximum, minimum and average
 * execution time (ms) and number of executions of that text.
 */
public class SQLFile extends MonitorObject {

	private String startTime;

	private String sess;

	private String trxid;

	private String stmt;

	private String appname;

	private String ip;

	private String sqlStr;

	private float maxTime;

	private float minTime;

	private float avgTime;

	private int count;

	public SQLFile() {
	}

	public SQLFile(String name) {
		super(name);
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getSess() {
		return sess;
	}

	public void setSess(String sess) {
		this.sess = sess;
	}

	public String getTrxid() {
		return trxid;
	}

	public void setTrxid(String trxid) {
		this.trxid = trxid;
	}

	public String getStmt() {
		return stmt;
	}

	public void setStmt(String stmt) {
		this.stmt = stmt;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSqlStr() {
		return sqlStr;
	}

	public void setSqlStr(String sqlStr) {
		this.sqlStr = sqlStr;
	}

	public float getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(float maxTime) {
		this.maxTime = maxTime;
	}

	public float getMinTime() {
		return minTime;
	}

	public void setMinTime(float minTime) {
		this.minTime = minTime;
	}

	public float getAvgTime() {
		return avgTime;
	}

	public void setAvgTime(float avgTime) {
		this.avgTime = avgTime;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

package com.norrolix.monitor.model;

import java.util.Date;

/**
 * One threshold breach: the alert index, the monitored server, when it happened and the value that broke the limit.
 */
public class Alert {

	private Index index;

	private String serverIp;

	private Date time;

	private double value;

	public Index getIndex() {
		return index;
	}

	public void setIndex(Index index) {
		this.index = index;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}

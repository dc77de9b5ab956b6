package com.norrolix.monitor.model;

import java.util.Date;

/**
 * Alert configuration of one monitored database: the sampling interval (seconds), an optional stop time, the watched
 * indexes and the alert channels (alertType bits: 1 pop-up, 2 e-mail, 4 network message) with their settings.
 */
public class PerformanceConfig {

	private final String monitorDb;

	private long interval;

	private Date stopTime;

	private Index[] indexes;

	private int alertType;

	private String receiverEmail;

	private String senderEmail;

	private String senderAccount;

	private String smtpServer;

	private String smtpPassword;

	private String ipAddress;

	/**
	 * @param monitorDb the monitored database as named in alert texts (e.g. "host:port")
	 */
	public PerformanceConfig(String monitorDb) {
		this.monitorDb = monitorDb;
	}

	public String getMonitorDb() {
		return monitorDb;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public Date getStopTime() {
		return stopTime;
	}

	public void setStopTime(Date stopTime) {
		this.stopTime = stopTime;
	}

	public Index[] getIndexes() {
		return indexes;
	}

	public void setIndexes(Index[] indexes) {
		this.indexes = indexes;
	}

	public int getAlertType() {
		return alertType;
	}

	public void setAlertType(int alertType) {
		this.alertType = alertType;
	}

	public String getReceiverEmail() {
		return receiverEmail;
	}

	public void setReceiverEmail(String receiverEmail) {
		this.receiverEmail = receiverEmail;
	}

	public String getSenderEmail() {
		return senderEmail;
	}

	public void setSenderEmail(String senderEmail) {
		this.senderEmail = senderEmail;
	}

	public String getSenderAccount() {
		return senderAccount;
	}

	public void setSenderAccount(String senderAccount) {
		this.senderAccount = senderAccount;
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public String getSmtpPassword() {
		return smtpPassword;
	}

	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * The SMTP login: the sender account, or the sender address when no account is given.
	 */
	public String getSmtpUser() {
		return senderAccount == null || senderAccount.isEmpty() ? senderEmail : senderAccount;
	}

	/**
	 * The SMTP server is logged in to when a password is configured.
	 */
	public boolean isSmtpAuth() {
		return smtpPassword != null && !smtpPassword.isEmpty();
	}
}

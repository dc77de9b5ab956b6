package com.norrolix.monitor.model;

/**
 * An alert mail as AlterForm fills it in for IAlterService.sendEmail: sender, receivers, SMTP server and login,
 * subject, content (HTML) and its encoding.
 */
public class Email {

	public String fromAddress;

	public String fromAccount;

	public String[] toAddresses;

	public String smtpHost;

	public boolean smtpAuth;

	public String user;

	public String password;

	public String subject;

	public String encoding;

	public String content;
}

package com.norrolix.monitor.service.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.Service;
import com.norrolix.common.service.ServiceException;
import com.norrolix.monitor.model.Email;
import com.norrolix.monitor.service.IAlterService;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Date;
import java.util.Properties;

/**
 * Sends alert mails over SMTP (Jakarta Mail). The SMTP server is "host" or "host:port" (port 25 by default); with
 * smtpAuth the sender logs in with user and password, and the connection is switched to TLS where the server offers
 * it.
 */
@Service
public class AlterService implements IAlterService {

	@Override
	public void sendEmail(final Email email) {
		String host = email.smtpHost.trim();
		int colon = host.lastIndexOf(':');
		Properties props = new Properties();
		props.setProperty("mail.smtp.host", colon < 0 ? host : host.substring(0, colon));
		props.setProperty("mail.smtp.port", colon < 0 ? "25" : host.substring(colon + 1));
		props.setProperty("mail.smtp.auth", String.valueOf(email.smtpAuth));
		props.setProperty("mail.smtp.starttls.enable", "true");
		Authenticator login = !email.smtpAuth ? null : new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(email.user, email.password);
			}
		};
		// The mail providers are found through the context class loader: the plug-in's own, where the library is.
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		thread.setContextClassLoader(AlterService.class.getClassLoader());
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(props, login));
			message.setFrom(new InternetAddress(email.fromAddress));
			for (String to : email.toAddresses) {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
			}
			message.setSubject(email.subject, email.encoding);
			message.setText(email.content, email.encoding, "html");
			message.setSentDate(new Date());
			Transport.send(message);
		} catch (MessagingException e) {
			throw new ServiceException(Messages.getMessage("error.mail.send", email.smtpHost, e.getMessage()), e);
		} finally {
			thread.setContextClassLoader(loader);
		}
	}
}

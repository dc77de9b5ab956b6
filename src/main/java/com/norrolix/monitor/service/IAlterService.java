package com.norrolix.monitor.service;

import com.norrolix.monitor.model.Email;

/**
 * Alert notification.
 */
public interface IAlterService {

	/** Sends the alert mail; failures come as ServiceException. */
	void sendEmail(Email email);
}

/*
 * ServiceLocator throws this type directly and DaoFactory throws its DataAccessException subclass,
 * so one catch covers both.
 */
package com.norrolix.common.service;

/**
 * Unchecked failure of a service.
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	/**
	 * Matches ImplementationRegistry's failure function, whose cause is null when nothing was
	 * thrown.
	 */
	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}

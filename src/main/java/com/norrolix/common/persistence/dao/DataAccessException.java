package com.norrolix.common.persistence.dao;

import com.norrolix.common.service.ServiceException;

/**
 * Unchecked failure of the persistence layer, usually wrapping a SQLException. It is a ServiceException, so that the
 * forms that guard their DAO and service calls with one catch see it.
 */
public class DataAccessException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public DataAccessException(String message) {
		super(message);
	}

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}

package com.norrolix.common.persistence.dao;

/**
 * Unchecked failure of the persistence layer, usually wrapping a SQLException.
 */
public class DataAccessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DataAccessException(String message) {
		super(message);
	}

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}

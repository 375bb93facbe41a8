/*
 * Checked exception that the DAO implementations wrap Spring's DataAccessException in, keeping it
 * as the cause, so callers handle one data-layer type.
 */
package org.renvivel.ohs.dal.exceptions;

/**
 * Thrown by a data access object when reading or writing the data store fails.
 */
public class DAOException extends Exception {

	private static final long serialVersionUID = 1L;

	public DAOException(String message) {
		super(message);
	}

	public DAOException(Throwable cause) {
		super(cause);
	}

	public DAOException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * Checked exception of the service layer, kept apart from DAOException; its three constructors
 * only hand message and cause on to Exception.
 */
package org.renvivel.ohs.dal.exceptions;

/**
 * Thrown by a service when an operation cannot be carried out, wrapping the data access
 * failure or telling why the request was refused.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}

package org.renvivel.ohs.dal.exceptions;

import java.util.List;

/**
 * Contains the errors from a validation.
 *
 */
public class ValidationException extends RuntimeException{

	private static final long serialVersionUID = 1L;
	/**
	 * Error here is java.lang.Error used as a message holder; instances are stored, never thrown.
	 */
	private Error[] errors;

	/**
	 * Constructor
	 * @param msg An error message describing what went wrong
	 */
	public ValidationException(String msg){
		errors = new Error[1];
		errors[0] = new Error(msg);
	}
	
	/**
	 * Constructor
	 * @param m An array of errors.
	 */
	public ValidationException(Error[] m){
		// Keeps the caller's array itself, so later changes to it show through getErrors.
		errors = m;
	}
	
	/**
	 * Constructor
	 * @param errors list of Errors
	 */
	public ValidationException(List<Error> errors) {
		// Copies the list into a new array; a null list throws NullPointerException.
		this.errors = errors.toArray(new Error[0]);
	}

	/**
	 * 
	 * @return The list of errors from validating
	 */
	public Error[] getErrors() {
		return errors;
	}
	
	public void setErrors(Error[] e) {
		errors = e;
	}
}

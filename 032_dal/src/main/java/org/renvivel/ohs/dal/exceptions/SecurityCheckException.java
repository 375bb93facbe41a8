/*
 * Unchecked exception carrying only a message; callers need not declare it.
 */
package org.renvivel.ohs.dal.exceptions;

public class SecurityCheckException extends RuntimeException{

	private static final long serialVersionUID = -103045908578864691L;

	public SecurityCheckException(String message) {
		super(message);
		
	}
}

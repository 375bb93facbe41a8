package org.renvivel.ohs;

/**
 * Exception class for rank algorithm(s)
 */
public class RankException extends Exception {

	/**
	 * Fixed serial id for serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; callers log it and keep a default.
	 */
	public RankException(String string) {
		super(string);
	}

}

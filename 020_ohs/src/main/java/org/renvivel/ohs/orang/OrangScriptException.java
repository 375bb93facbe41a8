package org.renvivel.ohs.orang;

/**
 * Orang exceptions.
 */
public class OrangScriptException extends Exception {

	/**
	 * Fixed version id for serialized forms of this exception.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Simple 
	 */
	public OrangScriptException() {
		super();
	}

	/**
	 * @param s
	 */
	public OrangScriptException(String s) {
		super(s);
	}

	/**
	 * Exception with cause.
	 * @param cause
	 */
	public OrangScriptException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param s
	 * @param cause
	 */
	public OrangScriptException(String s, Throwable cause) {
		super(s, cause);
	}

}

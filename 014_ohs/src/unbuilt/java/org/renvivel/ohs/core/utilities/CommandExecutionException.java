package org.renvivel.ohs.core.utilities;

/**
 * <p>
 * This exception should be thrown when an error occurred <b>during</b> the execution of an
 * <i>external command</i>.
 */
public class CommandExecutionException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * Carries only a message; no cause is kept.
	 */
	public CommandExecutionException(String desc) {	super(desc); }
}

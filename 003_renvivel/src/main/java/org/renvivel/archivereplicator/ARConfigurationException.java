package org.renvivel.archivereplicator;

/**
 * This exception encapsulates all the exceptions that can occur during the ARConfiguration
 * configuration
 * 
 */
@SuppressWarnings("serial")
public class ARConfigurationException extends Exception {

	/**
	 * Construct an ARConfigurationException
	 */
	public ARConfigurationException() {
	}

	/**
	 * Construct an ARConfigurationException with a given message
	 * 
	 * @param message
	 * 			A description of the error
	 */
	public ARConfigurationException(String message) {
		// The message is kept as given, so callers should include the failing step as initConfig
		// does.
		super(message);
	}

	/**
	 * Construct an ARConfigurationException with a given message and the cause
	 * 
	 * @param message
	 * 			A description of the error
	 * 
	 * @param cause
	 * 			The exception that raised this one
	 */
	public ARConfigurationException(String message, Throwable cause) {
		// Keeps the underlying exception so its stack trace stays available to whoever handles
		// this one.
		super(message, cause);
	}

	/**
	 * Construct an ARConfigurationException with a cause
	 * 
	 * @param cause
	 * 			The exception that raised this one
	 */
	public ARConfigurationException(Throwable cause) {
		super(cause);
	}

}

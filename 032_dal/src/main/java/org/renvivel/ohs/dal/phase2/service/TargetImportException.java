package org.renvivel.ohs.dal.phase2.service;

/**
 * Exception signalling a failure in the import of targets.
 *
 */
public class TargetImportException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The reason string becomes the exception message.
	 */
	public TargetImportException(String reason) {
		super(reason);
	}
}

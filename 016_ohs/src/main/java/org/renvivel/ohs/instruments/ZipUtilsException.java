/*
 * Checked exception thrown by ZipUtils, carrying only a message string for zip verification
 * failures.
 */
package org.renvivel.ohs.instruments;

public class ZipUtilsException extends Exception {

	private static final long serialVersionUID = 1L;

	public ZipUtilsException(String mesg) {
		super (mesg);
	}

}

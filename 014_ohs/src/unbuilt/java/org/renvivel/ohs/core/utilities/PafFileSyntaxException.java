/*
 * Checked exception whose only data is the description message passed to its constructor.
 */
package org.renvivel.ohs.core.utilities;

public class PafFileSyntaxException extends Exception {
	private static final long serialVersionUID = 1L;

	public PafFileSyntaxException(String desc) {
		super(desc);
	}
}

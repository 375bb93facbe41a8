package org.renvivel.ohs.core.utilities;

/**
 * This exception is thrown when a paf file is not in the correct
 * format.
 */
public class PafFileSyntaxException extends Exception {
	
	
	/**
	 * The message is passed unchanged to Exception for getMessage.
	 */
	public PafFileSyntaxException(String desc)
	{
		super(desc);
	}

}

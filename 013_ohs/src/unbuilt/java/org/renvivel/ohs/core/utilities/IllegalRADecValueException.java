package org.renvivel.ohs.core.utilities;

/**
 * This class represents an exception that is thrown when an illegal RA, DEC or EQUINOX
 * value has been passed to one of the methods of the Coords class.
 */
public class IllegalRADecValueException extends Exception {

	/**
	 * Public constructor: Passes a dscription String object to the base 
	 * Exception class.
	 */
	public IllegalRADecValueException(String desc) {
		super(desc);
	}
}

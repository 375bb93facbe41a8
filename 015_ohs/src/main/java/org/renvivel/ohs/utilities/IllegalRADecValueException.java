package org.renvivel.ohs.utilities;

/**
An IllegalRADecValueException is thrown to indicate that
RA Value typed or specified is not correct.
*/

public class IllegalRADecValueException extends Exception 
{

  /**
   * IllegalRADecValueException constructor.
   * @param msg the exception message.
   */
 public IllegalRADecValueException(String msg) {
		super(msg);
	}

}

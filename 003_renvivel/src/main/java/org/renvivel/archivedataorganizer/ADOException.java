package org.renvivel.archivedataorganizer;

/**
 * This class represents an exception which might be encountered during the operation
 * of the Archive Data Organizer.
 */
public class ADOException extends Exception{

	/** 
	 * Serial ID
	 */
	private static final long serialVersionUID = 1827767346734675333L;
	
	/**
	 * Constructor used to create an exception with a specific message. 
	 *
	 * @param aMessage the exception message
	 */
	public ADOException(String aMessage){
		// Carries a message only; no cause is attached.
		super(aMessage);
	}
}

package org.renvivel.dpmkspace;

/**
 * Exception generated in case of errors.
 * 
 * @see Exception
 */
public class DPMSException extends Exception {

	/**
	 * Fixed serialization id for this exception class.
	 */
	private static final long serialVersionUID = 7855013554635126587L;

	
	/**
	 * Public constructor.
	 */
	public DPMSException(String message) {
		super(message);
	}

}

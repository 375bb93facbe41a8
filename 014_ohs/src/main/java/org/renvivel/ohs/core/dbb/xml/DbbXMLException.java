package org.renvivel.ohs.core.dbb.xml;

import org.xml.sax.SAXException;

/**
 * Exception thrown while building a DbbView from XML
 *
 */
public class DbbXMLException extends SAXException {
	
	/**
	 * Use the Serializable class ID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a new DbbXMLException.
	 * 
	 * @param message
	 *        the error message string
	 */
	public DbbXMLException(String message) {
		// Extends SAXException, so callers that catch SAXException also receive it.
		super(message);
	}

	/**
	 * Creates a new DbbXMLException.
	 * 
	 * @param e
	 *        the exception to wrap
	 */
	public DbbXMLException(Exception e) {
		super(e);
	}

}

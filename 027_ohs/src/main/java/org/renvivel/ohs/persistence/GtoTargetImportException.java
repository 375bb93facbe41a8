package org.renvivel.ohs.persistence;

import java.util.Vector;

/**
 * 
 * The <strong> GtoTargetImportException </strong> is  an exception for failed
 * GTO target imports.
 * 
 */
public class GtoTargetImportException extends Exception {
	/**
	 * one or more error messages, if any.
	 */
	Vector errorList_ = new Vector();

	/**
	 * constructor
	 * 
	 * @param arg0
	 *            an error message summary.
	 */
	public GtoTargetImportException(String arg0) {
		super(arg0);
	}

	/**
	 * 
	 * @return returns the error list.
	 */
	public Vector getErrorList() {
		// Returns the held list itself, so messages a caller adds become part of this exception.
		return errorList_;
	}

	/**
	 * 
	 * @param errorList
	 *            the error list to set.
	 */
	public void setErrorList(Vector errorList) {
		// Stores the given list by reference; passing null makes getErrorList return null.
		errorList_ = errorList;
	}

}

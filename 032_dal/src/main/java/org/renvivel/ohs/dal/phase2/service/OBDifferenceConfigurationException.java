/*
 * Checked exception carrying only a message, visible within this package.
 */
package org.renvivel.ohs.dal.phase2.service;

class OBDifferenceConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public OBDifferenceConfigurationException(final String msg) {

		super(msg);
	}

}

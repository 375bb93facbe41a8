package org.renvivel.ohs.gui.obsblock.timeinterval;

/**
 * Defines a listener for the validity of an event where
 * the validity can change.
 */
interface ValidityListener {

	/**
	 * The validity has changed
	 * @param validity true if valid
	 */
  void validityChanged(boolean validity);
}

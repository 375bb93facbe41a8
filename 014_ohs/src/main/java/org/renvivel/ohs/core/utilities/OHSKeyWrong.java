/*
 * Pairs a checked key with the text saying what is wrong with it; both are fixed at construction.
 */
package org.renvivel.ohs.core.utilities;

/**
 * A configuration key found missing or wrong by OHSCommonKeys.checkKeys, with the reason.
 */
public class OHSKeyWrong {

	private OHSKey key_;

	private String report_;

	/**
	 * @param key the key checked
	 * @param report why the key is wrong
	 */
	public OHSKeyWrong(OHSKey key, String report) {
		key_ = key;
		report_ = report;
	}

	public OHSKey getKey() {
		return key_;
	}

	public String getReport() {
		return report_;
	}
}

package org.renvivel.ohs.core.utilities;

/**
 * Key for a config entry of type Integer
 */
public class OHSKeyInt extends OHSKey{

	/**
	 * Generate a key to define a mandatory entry for an Integer
	 * value
	 * @param name the name of the key
	 * @param defaultValue the default value (it could be null)
	 */
	protected OHSKeyInt(String name, Integer defaultValue) {
		// Integer.class tags the entry type; checkKeys reads such entries with getInteger.
		super(name, Integer.class, defaultValue);
		
	}
}

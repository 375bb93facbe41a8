package org.renvivel.ohs.core.utilities;

/**
 * Meta info class for specify a key which access an entry config (also the entries
 * of the command line parameter file)
 * 
 * 
 */
public class OHSKeyString extends OHSKey{

	

	/**
	 * Generate a key to define a mandatory entry of type String
	 * @param name the name of the key
	 * @param defaultValue the default value (it could be null)
	 */
	protected OHSKeyString(String name, Object defaultValue) {
		// The default accepts any Object here, while generateKeyString limits it to String.
		// checkKeys reads such entries with getValue.
		super(name, String.class, defaultValue);
	}

	
	

	
}

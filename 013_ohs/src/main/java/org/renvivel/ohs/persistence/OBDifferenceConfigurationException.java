package org.renvivel.ohs.persistence;

/**
* Error in the OB difference configuration.
*/

public class OBDifferenceConfigurationException extends Exception {


	/** Construct an OB difference configuration exception. */
	public OBDifferenceConfigurationException(String string) 
	{
		// The message is passed unchanged to Exception.
		super(string);	
	}
}

package org.renvivel.ohs.core.utilities;

/**
 * Hold the global defined constants which all the application components can access  from anywhere
 * 
 */
public class OHSGlobalVariables
{
	/**
	 * Default font size for Tables etc...
	 */
	public final static int DEF_FONT_SIZE = 12; 
	
}

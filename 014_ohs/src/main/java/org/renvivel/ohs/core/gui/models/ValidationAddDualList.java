package org.renvivel.ohs.core.gui.models;

/** 
 * Provides a callback function for validation purposes for the 
 * AddRemoveDualList.
 * The 'validateDataAction' method is passed the data to validate
 * and returns the validated data.
 */
public interface ValidationAddDualList {	
	 /**
	  * Implementations return the array to use in place of the given one.
	  */
	 Object [] validateDataAction(Object [] data);
}

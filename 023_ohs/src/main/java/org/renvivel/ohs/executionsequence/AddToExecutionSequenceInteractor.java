/*
 * Declares one query that returns an array of ObIdType for the current selection.
 */
package org.renvivel.ohs.executionsequence;

import org.renvivel.ohs.gui.obreport.ObIdType;

public interface AddToExecutionSequenceInteractor {
	
	public ObIdType[] getAllSelectedOBIdTypes();
}

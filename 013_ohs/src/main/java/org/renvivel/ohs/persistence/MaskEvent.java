/*
 * Carries a status string in an event; the source is held by EventObject and getValue returns the
 * status exactly as it was given.
 */
package org.renvivel.ohs.persistence;

import java.util.EventObject;

/**
 * MaskEvent carries a mask status value.
 */
public class MaskEvent extends EventObject
{	private String status_;
	
	public MaskEvent(Object source, String status)
	{
		super(source);
		// The status is stored without any check, so a null status is returned as null.
		status_ = status;
	}

	public String getValue(){
		return status_;
	}
	
}

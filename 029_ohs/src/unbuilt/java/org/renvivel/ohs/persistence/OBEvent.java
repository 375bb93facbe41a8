package org.renvivel.ohs.persistence;

import java.util.EventObject;

/**
 * notify of OB change
 */
public class OBEvent extends EventObject 
{
    private String property;
    private String value;
    private long[] obsId;

    public String getValue(){return value;}
    public long[] getOBsId(){return obsId;}
    public String getProperty(){return property;}
	
    /**
     * @param source the caller
     * @param obsId ids of the OBs that changed
     * @param property what has changed
     * @param value the new value for this property
     */
    public OBEvent(Object source, long[] obsId, String property, String value)
    {
	super(source);
	// The array is stored as given, so later changes by the caller show through getOBsId.
	this.obsId = obsId;
	this.property = property;
	this.value = value;
    }
}

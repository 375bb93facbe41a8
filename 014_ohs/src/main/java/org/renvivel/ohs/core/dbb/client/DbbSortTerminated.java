package org.renvivel.ohs.core.dbb.client;

import java.util.EventObject;

/**
 * Represents the state of completion of the  sort of a DbbTable.
 */
public class DbbSortTerminated extends EventObject
{
    private static final long serialVersionUID = 1l;
    
    /**
     * Shared by all instances and counting every event ever created, so getNum() returns the
     * current total, not this event's own number.
     */
    protected static int count = 0;
    
    /** 
     * Creates a new event for specified source object.
     * 
     * @param source object that originated this action, which 
     * can be used to retrieve the widget's state.
     */
    public DbbSortTerminated(Object source)
    {
        super(source);
        count++;
    }

    public int getNum()
    {
        return count;
    }
    
}

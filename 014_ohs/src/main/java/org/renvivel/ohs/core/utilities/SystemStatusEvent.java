package org.renvivel.ohs.core.utilities;

import java.util.EventObject;

/**
 *  This class describes an sgl system event
 */
public class SystemStatusEvent extends EventObject
{
    /**
     * The type is not checked against the constants below. No value 4 is defined.
     */
    private static final long serialVersionUID =  1L;

    /**
     * SHUTDOWN
     */
    public final static int SHUTDOWN = 1;
    
    /**
     * INITIALISATION
     */
    public final static int INITIALISATION = 2;
    
    /**
     * RELOGIN
     */
    public final static int RELOGIN = 3;
    
    /**
     * Sync
     */
    public final static int SYNC = 5;
    
    /**
     * type_
     */
    private int type_;
    
    /**
     * obj_
     */
    private Object obj_;
    
    /**
     * Constructs a SystemStatusEvent object.
     * @param type The event type 1 for shutdown 2 for init ...
     * @param obj THe context object
     */
    public SystemStatusEvent( int type, Object obj )
    {
        // EventObject throws IllegalArgumentException for a null source, so obj must not be null
        // here.
        super( obj );
        type_ = type;
        obj_ = obj;
    }
    
    /**
     * public accessor
     * @return type_
     */
    public int getType()
    {
        return type_;
    }
    
    /**
     * public accessor
     * @return obj_
     */
    public Object getObject()
    {
        return obj_;
    }
}

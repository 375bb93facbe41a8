/*
 * Holds one static listener list shared across the process. fireSystemStatusEvent builds a single
 * event and hands it to each registered SystemStatusListener.
 */
package org.renvivel.ohs.core.utilities;

/**
 * This class controls the global status of the system
 * 
 */
public class SystemStatus
{ 
    /**
     * The EventListenerList
     */
    private static EventListenerList listenerList_ = new  EventListenerList();
    
    public static void addSystemStatusListener( SystemStatusListener lnr )
    {
        listenerList_.add( SystemStatusListener.class, lnr ); 
    }
    
    public static void removeSystemStatusListener( SystemStatusListener lnr )
    {
        listenerList_.remove( SystemStatusListener.class, lnr );
    }
    
    public static void fireSystemStatusEvent( int evtType, Object src )
    {
        Object[] listeners = listenerList_.getListenerList();
        // A null source becomes a new Object, because EventObject rejects a null source.
        SystemStatusEvent statusEvent = new  SystemStatusEvent( evtType, ( src == null ? new  Object() : src ) );
        
        // the list holds (class, listener) pairs
        for ( int i = listeners.length - 2; i >= 0; i -= 2 )
        {
            // The loop walks from the end, so listeners run in reverse order of registration.
            if ( listeners[ i ] == SystemStatusListener.class )
            {
                ( ( SystemStatusListener ) listeners[ i + 1 ] ).systemStatusChange( statusEvent );
            }
        }
    }
}

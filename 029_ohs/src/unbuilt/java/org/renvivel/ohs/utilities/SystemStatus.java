package org.renvivel.ohs.utilities;

import javax.swing.event.EventListenerList;

/*
 * Utility class used to notify the system about some event-related status.
 * The class might be useful for panels and windows synchronized with database. In most cases 
 * after operations producing database updates, insertions (or deletions) no other panels or windows
 * would not be aware of changines have been done; the class allows the developer to send the
 * relevant information to all classes that implemented SystemStatusListener interface.
 *  
 */
public class SystemStatus {
	/**
	 * Static, so listeners are shared across the whole program and stay registered until removed.
	 */
	private static EventListenerList listenerList_ = 
        			new EventListenerList();
	
    public static void addSystemStatusListener(SystemStatusListener listener)
    {
        listenerList_.add(SystemStatusListener.class,  listener);
    }
    
    public static void removeSystemStatusListener(SystemStatusListener listener)
    {
        listenerList_.remove(SystemStatusListener.class,  listener);
    }
    
    public static void fireSystemStatusEvent(int eventType, Object object) {
    	Object[] listeners = listenerList_.getListenerList();
    	// EventObject rejects a null source, so a placeholder object is used when none is given.
    	SystemStatusEvent event = new SystemStatusEvent(eventType,object !=null?object:new Object());
    	
    	// EventListenerList stores class and listener in pairs; stepping back by two from the end
    	// notifies listeners in reverse order of adding.
    	for (int i=listeners.length-2; i>=0; i-=2) {
    		if (listeners[i]==SystemStatusListener.class) {
    			((SystemStatusListener)listeners[i+1]).systemStatusChange(event);		
    		}
    	}
    	
    }

	
		
}

package org.renvivel.ohs.utilities;

import javax.swing.event.EventListenerList;

/** object which listeners use to determine the status of the
 * system and NOT user actions. Note that user actions are dealt
 * with by other event handling mechanisms of java. This class deals
 * with system called actions such as relogin ie. system states.
 */
public class SystemStatus
{
  /**
   * Static, so one registry serves the whole program; listeners stay registered until removed.
   */
  private static EventListenerList listenerList_ = new EventListenerList();

  public static void addSystemStatusListener
    (SystemStatusListener systemStatusListener)
  {
    // The same Class object is the key for add, remove and fire, and dispatch matches it by
    // identity.
    Class class_ = 
                     SystemStatusListener.class;
    listenerList_.add(class_, systemStatusListener);
  }

  public static void removeSystemStatusListener
    (SystemStatusListener systemStatusListener)
  {
    Class class_ = 
      SystemStatusListener.class;
    listenerList_.remove(class_,systemStatusListener);
  }

  public static void fireSystemStatusEvent(int type, Object obj)
  {
    // Pairs are walked from the end, so the most recently added listener is notified first. Adding
    // or removing listeners during dispatch does not change this pass.
    Object[] listeners = listenerList_.getListenerList();

    // EventObject rejects a null source, so a placeholder object is used instead.
    SystemStatusEvent systemStatusEvent = 
      new SystemStatusEvent(type, obj == null ? new Object() : obj);
    // the list holds class/listener pairs
    for(int i = -2 + listeners.length; i >= 0; i -= 2)
    {
      Class class_ = 
        SystemStatusListener.class;
      if(listeners[i] == class_)
      {
        ((SystemStatusListener)listeners[i + 1]).systemStatusChange(systemStatusEvent);
      }
    }
  }
}

package org.renvivel.ohs.core.utilities;

import javax.swing.event.EventListenerList;

public class SystemStatus {
  private static EventListenerList listenerList_ = new EventListenerList();
  public static void addSystemStatusListener(
    SystemStatusListener listener) {
    // The listener class is the key; the same key must be used here, in remove and in fire, or
    // listeners would never match.
    listenerList_.add(SystemStatusListener.class, listener);
  }

  public static void removeSystemStatusListener(SystemStatusListener listener) {
    listenerList_.remove(SystemStatusListener.class, listener);
  }

  public static void fireSystemStatusEvent(int type, Object obj) {
    Object[] listeners = listenerList_.getListenerList();
    // Each listener occupies two elements - the first is the listener class
    // and the second is the listener instance
    SystemStatusEvent event = new SystemStatusEvent(type, (obj == null ? new Object() : obj));
    // Walks pairs from the end, so the most recently added listener is notified first.
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i] == SystemStatusListener.class) {
        ((SystemStatusListener)listeners[i+1]).systemStatusChange(event);
      }
    }
  }
}

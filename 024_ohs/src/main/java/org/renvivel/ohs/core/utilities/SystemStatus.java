package org.renvivel.ohs.core.utilities;

import javax.swing.event.EventListenerList;

public class SystemStatus {
  private static EventListenerList listenerList_ = new EventListenerList();
  public static void addSystemStatusListener(
    SystemStatusListener listener) {
    // The listener class is resolved lazily and cached in systemStatusListenerClass; the same key
    // must be used here, in remove and in fire, or listeners would never match.
    listenerList_.add(systemStatusListenerClass == null ? (systemStatusListenerClass = SystemStatus.classForName("org.renvivel.ohs.core.utilities.SystemStatusListener")) : systemStatusListenerClass, listener);
  }

  public static void removeSystemStatusListener(SystemStatusListener listener) {
    listenerList_.remove(systemStatusListenerClass == null ? (systemStatusListenerClass = SystemStatus.classForName("org.renvivel.ohs.core.utilities.SystemStatusListener")) : systemStatusListenerClass, listener);
  }

  public static void fireSystemStatusEvent(int type, Object obj) {
    Object[] listeners = listenerList_.getListenerList();
    // Each listener occupies two elements - the first is the listener class
    // and the second is the listener instance
    SystemStatusEvent event = new SystemStatusEvent(type, (obj == null ? new Object() : obj));
    // Walks pairs from the end, so the most recently added listener is notified first.
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i] == (systemStatusListenerClass == null ? (systemStatusListenerClass = SystemStatus.classForName("org.renvivel.ohs.core.utilities.SystemStatusListener")) : systemStatusListenerClass)) {
        ((SystemStatusListener)listeners[i+1]).systemStatusChange(event);
      }
    }
  }

  static Class systemStatusListenerClass;

  /**
   * Turns a missing class into an Error so callers need not handle a checked exception.
   */
  static Class classForName(String className) {
    try {
        Class result = Class.forName(className);
        return result;
    } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
}
}

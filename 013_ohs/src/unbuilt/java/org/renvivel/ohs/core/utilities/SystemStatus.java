/*
 * Keeps one static listener list for the whole program and tells each registered
 * SystemStatusListener of a status change by event type.
 */
package org.renvivel.ohs.core.utilities;

public class SystemStatus {

  private static EventListenerList listenerList_ = new EventListenerList();

  public static void addSystemStatusListener(SystemStatusListener lnr) {
    listenerList_.add(SystemStatusListener.class, lnr);
  }

  public static void removeSystemStatusListener(SystemStatusListener lnr) {
    listenerList_.remove(SystemStatusListener.class, lnr);
  }

  public static void fireSystemStatusEvent(int evtType, Object src) {

    Object[] listeners = listenerList_.getListenerList();

    // A null source is replaced by a fresh Object, so every event has a source.
    SystemStatusEvent statusEvent = new SystemStatusEvent(evtType, (src == null) ? new Object() : src);
    // Walks the array as class-listener pairs, from the last pair back to the first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SystemStatusListener.class) {
        ((SystemStatusListener) listeners[i + 1]).systemStatusChange(statusEvent);
      }
    }
  }
}

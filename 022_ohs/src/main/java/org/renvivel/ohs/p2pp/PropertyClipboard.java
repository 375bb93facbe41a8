package org.renvivel.ohs.p2pp;

import java.awt.datatransfer.Clipboard;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.EventListenerList;

/**
 * Extension of the clipboard class which can fire a property change on demand
 * rather than just on change of contents!
 */
public class PropertyClipboard
    extends Clipboard {
  private transient
      EventListenerList listenerList;
  private transient
      PropertyChangeEvent propertyChangeEvent;

  /**
   * Package-private: instances are created only within org.renvivel.ohs.p2pp.
   */
  PropertyClipboard(String name) {
    super(name);
    initialise();
  }

  private void initialise() {
    // Set up the event listener list

    listenerList = new EventListenerList();

    // Set up the event

    propertyChangeEvent = new PropertyChangeEvent(
        this, "Contents", null, null);
  }

  public void propertyChange(PropertyChangeEvent
                             e) {
    // Empty

  }

  public void addPropertyChangeListener(
                                        PropertyChangeListener x) {
    listenerList.add(PropertyChangeListener.class, x);
  }

  public void removePropertyChangeListener(
      PropertyChangeListener x) {
    listenerList.remove(PropertyChangeListener.class, x);
  }

  public void firePropertyChangeEvent() {
    // Process the listeners last to first
    Object[] listeners = listenerList.getListenerList();
    // The listener list holds pairs of listener class and listener,
    // so it always has an even length.

    int endIndex = listeners.length;

    // Listeners are called directly, so every call notifies them even when the contents are
    // unchanged.
    for (int i = endIndex - 2; i >= 0; i -= 2) {
      if (listeners[i] ==
          PropertyChangeListener.class) {
        ( (PropertyChangeListener)
         listeners[i + 1]).propertyChange(propertyChangeEvent);
      }
    }
  }
}

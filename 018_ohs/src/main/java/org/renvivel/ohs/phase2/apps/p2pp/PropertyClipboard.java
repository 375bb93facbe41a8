package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.datatransfer.Clipboard;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.EventListenerList;

public class PropertyClipboard extends Clipboard {
  private transient EventListenerList listenerList;
  private transient PropertyChangeEvent propertyChangeEvent;


  /** Constructor for PropertyClipboard */
  PropertyClipboard( String aName) {
    super( aName);
    initialise();
  }

  private void initialise() {

   listenerList = new EventListenerList();
   // One event, with this clipboard as source, property "Contents" and null old and new values, is
   // built once and sent on every notification.
   propertyChangeEvent = new PropertyChangeEvent( this, "Contents",null,null);

  }

  public void propertyChange( PropertyChangeEvent theEvent) {
  }


  /**
     * Add a listener to the listener list. The listener is registered for
     * all properties.
     *
     * @param aListener The PropertyChangeListener to be added
     */
  public void addPropertyChangeListener( PropertyChangeListener aListener) {
    listenerList.add( PropertyChangeListener.class, aListener);
  }

  /**
    * Remove a listener from the listener list. This removes a
    * PropertyChangeListener that was registered for all properties.
    *
    * @param aListener The PropertyChangeListener to be removed
    */
  public void removePropertyChangeListener( PropertyChangeListener aListener) {
    listenerList.remove( PropertyChangeListener.class, aListener);
  }

     /**
  * Notifies all registered listeners that the contents have changed.
  */
  public void firePropertyChangeEvent() {
     Object[] list = listenerList.getListenerList();
     // EventListenerList keeps class and listener pairs side by side, so the loop steps by two and
     // calls the most recently added listener first.
     for (int i=list.length-2; i>=0; i-=2) {
        if (list[i] == PropertyChangeListener.class) {
           ( (PropertyChangeListener)list[i+1]).propertyChange( propertyChangeEvent);

        }
     }
  }

}

package org.renvivel.ohs.phase2.apps.p2pp;

import java.util.EventListener;

import org.renvivel.ohs.apps.ObjectTableEvent;

/**
 * 
 * Notified when objects of a table are added, changed or removed.
 * 
 */
public interface ObjectTableListener extends EventListener {

    /**
     * A new object has been added.
     */
  public void tableObjectAdded(ObjectTableEvent ote);

    /**
     * An object has been changed.
     */
  public void tableObjectChanged(ObjectTableEvent ote) ;

    /**
     * An object has been removed.
     */
  public void tableObjectRemoved(ObjectTableEvent ote);

}

/*
 * Declares the one callback through which a selector hands the chosen object, wrapped in an event,
 * to its listeners.
 */
package org.renvivel.ohs.persistence;

import java.util.EventListener;

/**
 * ObjectSelectionListener is told when an ObjectSelector selects an object to be displayed.
 */

public interface ObjectSelectionListener extends EventListener {

  public abstract void objectSelected(ObjectSelectionEvent evt);

} // ObjectSelectionListener

/*
 * Declares one callback for each kind of table change, so a listener must implement all three even
 * if it needs only one.
 */
package org.renvivel.ohs.persistence;

import java.util.EventListener;

/**
 * ObjectTableListener is told when an object of a table (catalogue) is added, changed or removed.
 */

public interface ObjectTableListener extends EventListener {

  public abstract void tableObjectAdded(ObjectTableEvent evt);

  public abstract void tableObjectChanged(ObjectTableEvent evt);

  public abstract void tableObjectRemoved(ObjectTableEvent evt);

} // ObjectTableListener

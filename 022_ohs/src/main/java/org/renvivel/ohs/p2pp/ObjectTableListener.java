/*
 * Listener contract receiving an ObjectTableEvent when a table object is added, changed or
 * removed.
 */
package org.renvivel.ohs.p2pp;

import java.util.EventListener;

import org.renvivel.ohs.apps.ObjectTableEvent;

public interface ObjectTableListener extends EventListener
{
  void tableObjectAdded(ObjectTableEvent e);

  void tableObjectChanged(ObjectTableEvent e);

  void tableObjectRemoved(ObjectTableEvent e);
}

package org.renvivel.ohs.p2pp;

import java.util.EventListener;

/**
   Interface used to notify other components of an Object selection event.
 */

public interface ObjectSelectionListener extends EventListener
{
  /**
   * Called with the event once an object selection has changed.
   */
  void objectSelected(ObjectSelectionEvent e);
}

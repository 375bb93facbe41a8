package org.renvivel.ohs.phase2.apps.p2pp;

import java.util.EventListener;

/**
 * Any component that can notify about selection of 
 * objects should trigger these events.
 * 
 */
public interface ObjectSelectionListener extends EventListener {

  /**
   * Called once for each selection event that a component fires.
   */
  public void objectSelected(ObjectSelectionEvent ose);

}

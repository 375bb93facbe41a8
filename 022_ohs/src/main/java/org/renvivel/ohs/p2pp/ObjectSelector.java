package org.renvivel.ohs.p2pp;

import org.renvivel.ohs.dfs.BusinessObject;

/**
   To implement by classes that can add or remove ObjectSelectionListeners
   and are able to retrieve the Object they are displaying.
 */

public interface ObjectSelector
{

  /**
   * Returns the object currently in display.
   *
   * @return the object being displayed in this editor, or null if none.
   */
  public BusinessObject getDisplayedObject();
}

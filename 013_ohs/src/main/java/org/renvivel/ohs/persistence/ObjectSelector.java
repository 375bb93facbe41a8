package org.renvivel.ohs.persistence;

import org.renvivel.ohs.dfs.BusinessObject;

/**
 * A generic interface for a class that allows you to select an object
 */

public interface ObjectSelector {
  /**
   * Returns the object currently shown, which stands for the current selection.
   */
  public BusinessObject getDisplayedObject();
}

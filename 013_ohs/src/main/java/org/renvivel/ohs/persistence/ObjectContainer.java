package org.renvivel.ohs.persistence;

import java.awt.Container;

/**
 * an object container is any gui component that can be used to access
 * persistent objects: it allows the retrieval of selected objects
 */

public interface ObjectContainer {
  /**
   * Objects are identified by Long ids, and getMedia tells which device those ids belong to.
   */
  public Long[] getAllSelected();
  public Long getSelected();
  public Container getTopLevelAncestor();
  public Long[] getAll();

  public Media getMedia();
  
  public void selectAllObjects();
  
}

package org.renvivel.ohs.apps;

import java.awt.Container;

import org.renvivel.ohs.persistence.Media;

/**
 * This interface defines the basic support for containers of
 * persistent objects -- such as tables, trees, etc. It defines
 * access to all objects stored in a container, a selected object
 * in the case of a single selection policy, or all selected objects
 * in the case of a multi selection policy. Objects are given as Long ids.
 * It is the persistence container under its older name.
 */
public interface ObjectContainer extends org.renvivel.ohs.persistence.ObjectContainer {


  /**
   * Returns the ids of all objects stored in this container.
   */
  Long[] getAll ();


  /**
   * Returns the id of the object selected in this container.
   */
  Long getSelected ();


  /**
   * Returns ids of all objects selected in this container.
   */
  Long[] getAllSelected ();



  /**
   * Returns the Media where all the containted content is persisted.
   */
  Media getMedia ();



  /**
   * Selects all objects in this container.
   */
  void selectAllObjects ();

  /**
   * Has the same signature as JComponent's method, so a Swing component implementing this
   * interface already provides it.
   */
  Container getTopLevelAncestor ();
  
  
}

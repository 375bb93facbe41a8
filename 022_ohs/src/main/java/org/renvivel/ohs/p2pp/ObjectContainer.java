package org.renvivel.ohs.p2pp;

/**
 * A container of persistent objects in the P2PP: a folder shown by object class (one tab per
 * class), whose objects and selected objects can be asked for per class. Objects are given as
 * Long ids.
 */
public interface ObjectContainer extends org.renvivel.ohs.apps.ObjectContainer {

  /** Returns the folder shown. */
  Folder getFolder();

  /** Returns the class of the objects shown now. */
  Class getDisplayedObjectClass();

  /** Shows the objects of the given class. */
  void setDisplayedObjectClass(Class objType);

  /** Returns the ids of all objects of the given class; none where the class is not held. */
  Long[] getAll(Class objType);

  /** Returns the ids of the selected objects of the given class. */
  Long[] getAllSelected(Class objType);

  /** Returns the id of the selected object of the given class, or null. */
  Long getSelected(Class objType);
}

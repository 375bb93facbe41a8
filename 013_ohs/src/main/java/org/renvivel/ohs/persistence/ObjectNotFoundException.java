package org.renvivel.ohs.persistence;

/**
 * Exception thrown by the object manager when it wants to load
 * an object that it doesn't find.
 */

public class ObjectNotFoundException extends Exception {

  /**
   * This form leaves the detail message null.
   */
  public ObjectNotFoundException() {}

  /**
   * @param msg the detail message
   */
  public ObjectNotFoundException(String msg) {
    super(msg);
  }
}

/*
 * Checked exception for an invalid method argument; it holds only an optional message.
 */
package org.renvivel.ohs.core.dbb.sql;

/**
 * DBB exception - invalid parameter passed to method 
 * Signature:  DbbInvalidParameter(String msg)
 */

public class DbbInvalidParameter extends Exception {

  private static final long serialVersionUID = 1L;

  public DbbInvalidParameter() {
    super();
  }

  public DbbInvalidParameter(String msg) {
    super(msg);
  }

}

/*
 * Checked exception signalling an internal error, carrying only an optional message.
 */
package org.renvivel.ohs.core.dbb.sql;

/**
 * DBB exception - internal error 
 * Signature:  DbbInternalError(String msg)
 */

public class DbbInternalError extends Exception {

  private static final long serialVersionUID = 1L;

  public DbbInternalError() {
    super();
  }

  public DbbInternalError(String msg) {
    super(msg);
  }
}

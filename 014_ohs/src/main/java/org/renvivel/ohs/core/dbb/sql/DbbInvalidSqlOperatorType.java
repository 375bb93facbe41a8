/*
 * Checked exception for an invalid SQL operator type; it carries only an optional message and adds
 * no state.
 */
package org.renvivel.ohs.core.dbb.sql;

/**
 * DBB exception - invalid sql operator type detected 
 * Signature:  DbbInvalidSqlOperatorType(String msg)
 */

public class DbbInvalidSqlOperatorType extends Exception {

  private static final long serialVersionUID = 6696206480833670968L;

  public DbbInvalidSqlOperatorType() {
    super();
  }

  public DbbInvalidSqlOperatorType(String msg) {
    super(msg);
  }

}

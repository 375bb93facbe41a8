/*
 * Checked exception with an optional message and no further state.
 */
package org.renvivel.ohs.core.dbb.sql;

public class DbbEmptyParameter extends Exception {

  private static final long serialVersionUID = 1L;

  public DbbEmptyParameter(){
    super();
  }

  public DbbEmptyParameter(String msg){
    super(msg);
  }
}

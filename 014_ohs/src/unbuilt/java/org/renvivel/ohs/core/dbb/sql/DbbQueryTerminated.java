/*
 * Counts its own instances in a static field; getNum returns the total created so far.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.util.EventObject;

/**
 * For stats info on query exec 
 *
 */
public class DbbQueryTerminated extends EventObject{
  private static final long serialVersionUID = 1L;

  protected static int count = 0;

  public DbbQueryTerminated(Object source) {
    super(source);
    count++;
  }

  public int getNum(){
    return count;
  }
}

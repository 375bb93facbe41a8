/*
 * Creating the event is what increments the stop count; getNum reads the shared total at call time
 * rather than a per-event value.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.util.EventObject;

/**
 * Fired when a query stops. One and only this object 
 * shall increment the query stop stat
 *
 */
public class DbbQueryStopped extends EventObject{
  private static final long serialVersionUID = 1L;

  protected static int count = 0;

  public DbbQueryStopped(Object source) {
    super(source);
    count++;
  }

  public int getNum(){
    return count;
  }
}

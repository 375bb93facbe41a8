/*
 * Event whose construction bumps a static counter shared by every DbbCountStarted; getNum returns
 * that running total at call time, not this event's own number.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.util.EventObject;

/**
 * For stats info on query exec - total counts started since the app was fired up 
 *
 */
public class DbbCountStarted extends EventObject {

  private static final long serialVersionUID = 1L;
  protected static int count = 0;

  public DbbCountStarted(Object source) {
    super(source);
    count++;
  }

  public int getNum(){
    return count;
  }
}

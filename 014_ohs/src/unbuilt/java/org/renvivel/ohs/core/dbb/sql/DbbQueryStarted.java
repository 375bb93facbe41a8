/*
 * Each new event adds one to this class's own static count, so getNum gives the number of these
 * events created so far, read when it is called.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.util.EventObject;

/**
 * For stats info on query exec - total queries started since the app was fired up 
 *
 */
public class DbbQueryStarted extends EventObject{
 
  private static final long serialVersionUID = 1L;
protected static int count = 0;

  public DbbQueryStarted(Object source) {
    super(source);
    count++;
  }

  public int getNum(){
    return count;
  }
}

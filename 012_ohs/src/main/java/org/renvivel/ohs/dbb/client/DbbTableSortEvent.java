/*
 * Sort event whose getNum returns the shared static count, which each constructor increments.
 */
package org.renvivel.ohs.dbb.client;

import java.util.EventObject;

public class DbbTableSortEvent extends EventObject {

  protected static int count;

  public DbbTableSortEvent (Object source) {
    super (source);
    count++;
  }

  public int getNum () {
    return count;
  }

}

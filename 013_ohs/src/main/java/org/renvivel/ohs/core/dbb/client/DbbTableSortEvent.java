package org.renvivel.ohs.core.dbb.client;

import java.util.EventObject;

/**
 * DbbTableSortEvent - fired when a column of a resortable
 * DbbJTable is clicked upon, to ask DbbJTables with other
 * resortable models to also perform their sorting action
 *
 */


public class DbbTableSortEvent extends EventObject {

  /**
   * Shared by all instances and bumped per construction. getNum returns the running total, not
   * this event's own number.
   */
  protected static int count = 0;

  public DbbTableSortEvent(Object source) {
    super(source);
    count++;
  }

  /**
   * Returns the number of sort events created so far
   */
  public int getNum() {
    return count;
  }
}

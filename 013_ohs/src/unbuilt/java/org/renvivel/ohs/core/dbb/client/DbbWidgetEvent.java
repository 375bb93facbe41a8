/*
 * Event carrying the object it came from; a static counter tallies every event ever constructed.
 */
package org.renvivel.ohs.core.dbb.client;

import java.util.EventObject;

public class DbbWidgetEvent extends java.util.EventObject {
  protected static int count_ = 0;
  
  public DbbWidgetEvent(Object source) {
    super(source);
    count_++;
  }
  /**
   * Returns the class-wide total of events so far, not a number fixed when this event was made.
   */
  public int getNum() {
    return count_;
  }
}

package org.renvivel.ohs.dbb.client;

import java.util.EventObject;

/**
 * Class for Event objects fired from EDB GUI widgets.
 * @see DbbWidgetListener
 * @see DbbWidget
 */
public class DbbWidgetEvent extends EventObject {

  protected static int count_= 0;
  public DbbWidgetEvent(Object source) {
    super(source);
    count_++;
  }
  /**
   * Returns the total events created so far, not this event's number.
   */
  public int getNum() {
    return count_;
  }
}

package org.renvivel.ohs.dbb.client;

import java.util.EventObject;

/** Event to be broadcasted by the widget. 
 */
 public class DbbWidgetEvent extends EventObject {

    protected static int count_ = 0;

    /**
     * Static count of all widget events created so far, shared by every instance.
     */
    public int getNum() { return count_; }

    public DbbWidgetEvent(Object source) {
	super(source);
	count_++;
    }
}

/*
 * Event object for a query reset, carrying its source. Every constructor call increments one
 * counter shared by all instances, and getNum returns its current value at the time of the call.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.util.EventObject;

/**
 * This event is thrown in the context of a database query that is reset. An instance of this
 * class can be used to implement a reset-triggered GUI action, like updating a progress bar.
 * 
 */
public class DbbQueryReset extends EventObject {

    protected static int count = 0;

    public DbbQueryReset(Object source) {
        super(source);
        count++;
    }

    /**
     * Returns an event number.
     * 
     */
    public int getNum() {
        return count;
    }
}

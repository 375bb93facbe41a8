/*
 * Event object for a query that stops, carrying its source. Each new instance increments a static
 * counter common to the class, and getNum returns the count at call time, not one fixed per event.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.util.EventObject;

/**
 * This event is thrown in the context of a database query that is not terminated by design. An
 * instance of this class can be used to implement a query-stopped-triggered GUI action, like
 * resetting a wait cursor.
 * 
 */
public class DbbQueryStopped extends EventObject {

    protected static int count = 0;

    public DbbQueryStopped(Object source) {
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

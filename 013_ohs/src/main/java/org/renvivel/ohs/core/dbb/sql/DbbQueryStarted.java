/*
 * Event object for a query start, carrying its source. Constructing one bumps a static counter
 * shared by every instance, and getNum returns that counter as it stands when called.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.util.EventObject;

/**
 * This event is thrown in the context of a database query. An instance of this class can be used to
 * implement a query-triggered GUI action, like setting a wait cursor.
 * 
 */
public class DbbQueryStarted extends EventObject {

    protected static int count = 0;

    public DbbQueryStarted(Object source) {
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

/*
 * Event object for the start of counting, carrying its source. Each construction adds one to a
 * class-wide counter, and getNum reads that counter when called, so it reports how many have been
 * created so far.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.util.EventObject;

/**
 * This event is thrown in the context of a database query. An instance of this class can be used to
 * implement a count-triggered GUI action, like updating a progress bar.
 * 
 */
public class DbbCountStarted extends EventObject {

    protected static int count = 0;

    public DbbCountStarted(Object source) {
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

package org.renvivel.ohs.dbb.sql;

import java.util.EventListener;

/**
 * Interface to be implemented by objects which are to be notified
 * when a query has terminated, i.e. all its rows are in the table.
 */
public interface DbbQueryTerminatedListener extends EventListener {

    /**
     * Called when a query has terminated.
     */
    public void queryTerminatedAction(DbbQueryTerminated event);
}

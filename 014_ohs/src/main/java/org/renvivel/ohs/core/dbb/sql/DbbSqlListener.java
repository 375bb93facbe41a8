package org.renvivel.ohs.core.dbb.sql;

import java.util.EventListener;

/**
 * Interface to be implemented by objects which are to be notified
 * of SQL query events.
 */
public interface DbbSqlListener extends EventListener {

    /**
     * Called when a count has started.
     */
    public void sqlCountAction(DbbCountStarted event);

    /**
     * Called when the query is reset.
     */
    public void sqlResetAction(DbbQueryReset event);

    /**
     * Called when a query has started.
     */
    public void sqlStartAction(DbbQueryStarted event);

    /**
     * Called when a query has stopped.
     */
    public void sqlStopAction(DbbQueryStopped event);
}

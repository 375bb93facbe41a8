package org.renvivel.cpl.gui;

import java.util.EventListener;

/**
 * Defines listener objects which can be notified of the start and
 * completion of recipe execution events in a {@link RecipeExecutor}.
 */
public interface ExecutionListener extends EventListener {

    /**
     * Indicates that recipe execution is starting.
     *
     * @param  evt  execution event
     */
    void executionStarted( ExecutionEvent evt );

    /**
     * Indicates that recipe execution has ended.
     *
     * @param  evt  execution event
     */
    void executionEnded( ExecutionEvent evt );
}

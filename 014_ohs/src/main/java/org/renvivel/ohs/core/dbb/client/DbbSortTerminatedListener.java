package org.renvivel.ohs.core.dbb.client;

import java.util.EventListener;

/**
 * Interface to be implemented by objects which are to be notified
 * when the rows of a DbbView have been sorted.
 */
public interface DbbSortTerminatedListener extends EventListener {

    /**
     * Called when a sort has terminated.
     */
    public void sortTerminatedAction(DbbSortTerminated e);
}

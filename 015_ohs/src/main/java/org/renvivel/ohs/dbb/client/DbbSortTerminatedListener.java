package org.renvivel.ohs.dbb.client;

import java.util.EventListener;

/**
 * Listener for DbbSortTerminated events.
 */
public interface DbbSortTerminatedListener extends EventListener
  {
    /** This is called when a sort has terminated
    */
    public void sortTerminatedAction(DbbSortTerminated e);
  } // End of public interface DbbSortTerminatedListener

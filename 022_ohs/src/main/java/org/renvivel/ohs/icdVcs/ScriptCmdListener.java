package org.renvivel.ohs.icdVcs;

import java.util.EventListener;

/**
 * A tool to notify interested parts of the application when
 * SCRIPT commands are received.
 *
 */
 public interface ScriptCmdListener extends EventListener {
   /**
    *  Number of OBs meaning all available ones.
    */
     static final int ALL_AVAILABLE = 0x7fffffff;

    /**
     * howMany is ALL_AVAILABLE for "all"; clearQueue is null when not given. A non-empty result
     * ends the broadcast.
     */
    public String NextObsBlocks(int howMany, Boolean clearQueue);
}

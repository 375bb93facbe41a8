/*
 * Starts the CCS connection as the parent does. Only when that succeeds does it register the
 * single MaskListener instance with both the script broadcaster and the event broadcaster of bob_.
 */
package org.renvivel.ohs.phase2.apps.masktracker.icdVcs;

import org.renvivel.ohs.phase2.apps.masktracker.MaskListener;
import org.renvivel.ohs.phase2.icdVcs.CCSConnect;

/**
 * MaskTracker's CCS connection: once BOB is started, the mask listener hears its script replies
 * and events (the manufacturing, insertion and discarding reports).
 */
public class MTCCSConnect extends CCSConnect {

    public boolean startCcs(String bobclass) {
        boolean status = super.startCcs(bobclass);
        if (status) {
            bob_.getScriptBroadcaster().addScriptCmdListener(MaskListener.getInstance());
            bob_.getEventBroadcaster().addEventCmdListener(MaskListener.getInstance());
        }
        // On failure nothing is registered, and false passes straight back to the caller.
        return status;
    }
}

package org.renvivel.ohs.core.dbb.client;

import org.apache.log4j.Logger;

/**
 * This class provides verfication methods.
 */

public class DbbVerifier {

    /** Standard logger. */
    protected static Logger stdlog_ = Logger.getLogger(DbbVerifier.class);

    /**
     * Returns true if form verifies. The return value allows the action to be
     * performed or not. Defaults to true so always carries out the defined
     * action.
     * 
     * @return Verify true if successful.
     */
    public boolean verify() {
        // Subclasses override this to veto an action. This default never blocks one.
        return true;
    }
}

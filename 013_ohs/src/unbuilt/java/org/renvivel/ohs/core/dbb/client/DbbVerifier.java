package org.renvivel.ohs.core.dbb.client;

import org.apache.log4j.Logger;

public class DbbVerifier {

    /**
     * Static variable that holds the logger.
     */
    protected static Logger stdlog_ = Logger.getLogger(DbbVerifier.class);

    /**
     * Accepts everything. A subclass must override this to reject input.
     */
    public boolean verify() {
        return true;
    }

}

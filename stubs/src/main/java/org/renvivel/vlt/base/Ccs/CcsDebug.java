/*
 * Stand-in for the telescope control system's Java binding (CCS,
 * org.renvivel.vlt.base.Ccs): leveled debug output, written to the log at debug level.
 */
package org.renvivel.vlt.base.Ccs;

import org.apache.log4j.Logger;

/**
 * Debug output of CCS programs; higher levels are more detailed.
 */
public class CcsDebug
{
    private static final Logger LOG = Logger.getLogger(CcsDebug.class);

    /**
     * Writes a debug message of the given level.
     *
     * @param level detail level of the message
     * @param msg the message
     */
    public static void println(int level, String msg)
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug("[" + level + "] " + msg);
        }
    }
}

/*
 * Stand-in for the telescope control system's Java binding (CCS,
 * org.renvivel.vlt.base.Ccs): registration of this process under its CCS name.
 * No real CCS is reached; the name is kept in this process only.
 */
package org.renvivel.vlt.base.Ccs;

/**
 * Registers this program as a CCS process.
 */
public class CcsObject
{
    private static String appName_ = null;

    /**
     * Registers this process under the given CCS process name. Commands sent to a process of
     * that name are then handled by this process's command monitors.
     *
     * @param name the CCS process name
     * @throws CcsException if no name is given
     */
    public static synchronized void setAppName(String name) throws CcsException
    {
        if (name == null || name.trim().length() == 0)
        {
            throw new CcsException("no CCS process name given");
        }
        appName_ = name.trim();
    }

    /** The name this process registered under, or null. */
    static synchronized String getAppName()
    {
        return appName_;
    }
}

/*
 * Stand-in for the telescope control system's Java binding (CCS,
 * org.renvivel.vlt.base.Ccs): a failure of a CCS call. Written from its callers.
 */
package org.renvivel.vlt.base.Ccs;

/**
 * Thrown when a CCS call (registration, command monitor, command) fails.
 */
public class CcsException extends Exception
{
    public CcsException(String msg)
    {
        super(msg);
    }
}

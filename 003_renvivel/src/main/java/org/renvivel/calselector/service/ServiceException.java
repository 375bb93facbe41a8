/*
 * Gives the calibration selector's services their own exception, built from a message or a wrapped
 * cause. It extends the archive tools' base service exception, so handlers of that type catch it
 * too.
 */
package org.renvivel.calselector.service;

/**
 * A failure of the calibration selector's services; one of the archive tools' service exceptions.
 */
public class ServiceException extends org.renvivel.util.dal.ServiceException
{
    private static final long serialVersionUID = 1L;

    public ServiceException(final String message)
    {
        super(message);
    }

    public ServiceException(final Throwable cause)
    {
        super(cause);
    }
}

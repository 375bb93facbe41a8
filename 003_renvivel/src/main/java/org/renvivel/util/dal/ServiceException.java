/*
 * Checked exception for a failed data service request, built from a message or by wrapping the
 * cause, whose toString then becomes the message.
 */
package org.renvivel.util.dal;

/**
 * Thrown when a data service could not carry out a request.
 */
public class ServiceException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public ServiceException(final String message)
    {
        super(message);
    }

    /**
     * @param cause the exception that made the request fail
     */
    public ServiceException(final Throwable cause)
    {
        super(cause);
    }
}

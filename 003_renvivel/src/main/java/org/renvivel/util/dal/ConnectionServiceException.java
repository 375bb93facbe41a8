/*
 * Checked exception for database connection failures, built from a message or by wrapping the
 * cause, whose toString then becomes the message.
 */
package org.renvivel.util.dal;

/**
 * Thrown when a database connection could not be opened, used or closed.
 */
public class ConnectionServiceException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public ConnectionServiceException(final String message)
    {
        super(message);
    }

    /**
     * @param cause the exception that made the request fail
     */
    public ConnectionServiceException(final Throwable cause)
    {
        super(cause);
    }
}

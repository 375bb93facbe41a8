/*
 * Checked exception that every DAO method in this package declares; it is built from a message or
 * wraps the underlying cause.
 */
package org.renvivel.util.dal;

/**
 * Thrown when a data access object could not read or write its store.
 */
public class DAOException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public DAOException(final String message)
    {
        super(message);
    }

    /**
     * @param cause the exception that made the request fail
     */
    public DAOException(final Throwable cause)
    {
        super(cause);
    }
}

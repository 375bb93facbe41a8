/*
 * Gives the calibration selector's data access code its own exception, built from a message or a
 * wrapped cause. Because it extends the archive tools' base DAO exception, code that catches the
 * base type also catches it.
 */
package org.renvivel.calselector.dal;

/**
 * A failure of the calibration selector's data access; one of the archive tools' DAO exceptions.
 */
public class DAOException extends org.renvivel.util.dal.DAOException
{
    private static final long serialVersionUID = 1L;

    public DAOException(final String message)
    {
        super(message);
    }

    public DAOException(final Throwable cause)
    {
        super(cause);
    }
}

/*
 * Checked exception for a transfer request that cannot be read, written or accepted. The second
 * constructor keeps the underlying exception as the cause.
 */
package org.renvivel.util.datatransfer;

/**
 * Thrown when a transfer request file can not be read, written or is not valid.
 */
public class TransferRequestException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public TransferRequestException(final String message)
    {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause the exception that made the request fail
     */
    public TransferRequestException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}

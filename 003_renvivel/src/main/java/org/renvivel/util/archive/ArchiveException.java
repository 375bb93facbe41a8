/*
 * Checked exception for a failed archive store, restore or retrieval, built either from a message
 * or by wrapping the exception that caused it.
 */
package org.renvivel.util.archive;

/**
 * Thrown when the archive could not store, restore or hand out a file.
 */
public class ArchiveException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public ArchiveException(final String message)
    {
        super(message);
    }

    /**
     * @param cause the exception that made the request fail
     */
    public ArchiveException(final Throwable cause)
    {
        // The message comes from the cause as Exception(Throwable) sets it: the cause's toString,
        // or null when the cause is null.
        super(cause);
    }
}

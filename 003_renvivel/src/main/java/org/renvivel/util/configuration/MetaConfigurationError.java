/*
 * An unchecked Error rather than an Exception: it need not be declared and passes through catch
 * (Exception) blocks, and it marks a broken option description in the program itself.
 */
package org.renvivel.util.configuration;

/**
 * Thrown when a program's meta-configuration (the description of its
 * options) is missing or wrong: a fault of the program, not of its user.
 */
public class MetaConfigurationError extends Error
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what is wrong
     */
    public MetaConfigurationError(final String message)
    {
        super(message);
    }

    /**
     * @param message what is wrong
     * @param cause the exception that revealed it
     */
    public MetaConfigurationError(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}

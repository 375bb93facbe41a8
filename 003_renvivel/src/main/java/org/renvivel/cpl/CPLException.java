/*
 * Carries a message, and optionally the cause, when a recipe, library or request fails.
 */
package org.renvivel.cpl;

/**
 * Thrown when a recipe, a recipe library or a request cannot do what it is asked: a recipe that
 * fails, a request file that cannot be read.
 */
public class CPLException extends Exception
{
    public CPLException( String message )
    {
        super( message );
    }

    public CPLException( String message, Throwable cause )
    {
        super( message, cause );
    }
}

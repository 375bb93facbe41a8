/*
 * Checked exception carrying a message when recipe libraries fail to load.
 */
package org.renvivel.cpl.jni;

/**
 * Thrown when the recipe plug-in libraries cannot be loaded.
 */
public class LTDLException extends Exception
{
    public LTDLException( String message )
    {
        super( message );
    }
}

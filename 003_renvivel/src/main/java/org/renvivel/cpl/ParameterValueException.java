/*
 * Raised when a parameter constraint rejects a value.
 */
package org.renvivel.cpl;

/**
 * Thrown when a value does not suit a recipe parameter.
 */
public class ParameterValueException extends Exception
{
    public ParameterValueException( String message )
    {
        super( message );
    }
}

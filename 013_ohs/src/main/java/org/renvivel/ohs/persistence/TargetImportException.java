/*
 * Checked exception that carries only a message string given by callers.
 */
package org.renvivel.ohs.persistence;

public class TargetImportException extends Exception
{
    public TargetImportException(String arg0)
    {
        super(arg0);
    }
}

/*
 * Checked exception carrying the message of a failed zip check or operation.
 */
package org.renvivel.ohs.instruments;

public class ZipUtilsException extends Exception
{
    public ZipUtilsException(String mesg)
    {
        super(mesg);
    }
}

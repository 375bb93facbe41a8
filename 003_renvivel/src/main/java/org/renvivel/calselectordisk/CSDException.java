package org.renvivel.calselectordisk;

/**
 * CalSelectorDisk general exception.
 */
public class CSDException extends Exception
{
    /**
     * Serial UID associated with this object.
     */
    private static final long serialVersionUID = 6486059216254778347L;

    /**
     * Constructor that passes a message up to parent's constructor.
     *
     * @param msg detailed message about this exception
     */
    public CSDException (String msg)
    {
        // Carries only a message; callers wrap lower-level exceptions by their message text.
        super (msg);
    }
}

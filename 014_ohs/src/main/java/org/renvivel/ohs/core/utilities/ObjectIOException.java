package org.renvivel.ohs.core.utilities;

/**
 * Exception class which contains nested exceptions. It is the older
 * org.renvivel.ohs.utilities.ObjectIOException under its core name, so that code of either
 * package catches and declares the one type.
 */
public class ObjectIOException extends org.renvivel.ohs.utilities.ObjectIOException 
{
    private static final long serialVersionUID = 1L;
    String message = null;

    public ObjectIOException(String msg) 
    {
        super(msg);
        message = msg;
    }

    public ObjectIOException(Throwable exc) {
        // Throws NullPointerException if exc is null, since its message is read first.
        this(exc, exc.getMessage());
    }

    public ObjectIOException(Throwable exc, String message) 
    {
        super(exc, String.valueOf(exc));
        initCause(exc);
        this.message = message;
    }

    /**
     * Falls back to the superclass message when none was given; with a cause this is the cause's
     * toString.
     */
    @Override
    public String getMessage() {
        if (message == null) {
            message = super.getMessage();
        }
        return message;
    }
}

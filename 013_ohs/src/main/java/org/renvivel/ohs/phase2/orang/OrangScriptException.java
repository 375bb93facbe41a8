package org.renvivel.ohs.phase2.orang;

/**
 * <code>OrangScriptException</code> extends the <code>Exception</code> class
 * by defining additional constructors for use with the scripting box.
 */
public class OrangScriptException extends Exception {
    /**
     * Default constructor, does nothing.
     */
    public OrangScriptException() {
        // Message-less form; getMessage() then returns null.
        super();
    }

    /**
     * Creates a new <code>OrangScriptException</code> instance with the supplied <code>message</code>.
     *
     * @param message   java.lang.String
     */
    public OrangScriptException(String message) {
        super(message);
    }

    /**
     * Creates a new <code>OrangScriptException</code> instance with the supplied <code>cause</code>.
     *
     * @param cause java.lang.Throwable
     */
    public OrangScriptException(Throwable cause) {
        super(cause);
    }

    /**
     * Creates a new <code>OrangScriptException</code> instance with the supplied
     * <code>message</code> and <code>cause</code> parameters.
     *
     * @param message   java.lang.String
     * @param cause java.lang.Throwable
     */
    public OrangScriptException(String message, Throwable cause) {
        // Keeps the underlying exception as the cause. The callers in this package use only the
        // message forms, so the original stack trace is not carried.
        super(message, cause);
    }
}

/*
 * Checked exception whose only state is its message.
 */
package org.renvivel.ohs.core.utilities;

/**
 * Thrown when a member of an object cannot be reached or invoked through reflection; the
 * message tells the underlying cause.
 */
public class ReflectionException extends Exception {

    /**
     * Kept fixed so serialized instances stay readable when the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    public ReflectionException(String message) {
        super(message);
    }
}

/*
 * Checked exception carrying only a message, so every method that throws it must declare it and
 * callers must handle it.
 */
package org.renvivel.ohs.core.utilities;

/**
 * Thrown when text that must be printable ASCII holds other characters, or when
 * a paramfile cannot be parsed (e.g. a quoted value without its closing quote).
 */
public class NotASCIIException extends Exception {

    /**
     * @param msg describes where the offending data was found
     */
    public NotASCIIException(String msg) {
        super(msg);
    }
}

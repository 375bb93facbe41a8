/*
 * A checked exception, so code validating an address must catch or declare it.
 */
package org.renvivel.ohs.core.international;

/**
 * Thrown when a postal address lacks a mandatory field or holds a malformed one; the message
 * tells which.
 */
public class InvalidAddressException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidAddressException(String message) {
        super(message);
    }
}

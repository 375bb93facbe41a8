package org.renvivel.ohs.dal.user.exceptions;

/**
 * Exception accounting for an invalid email address in a user account
 * 
 */
public class InvalidEmailException extends Exception {

    /**
     * Serial version id.
     */
    private static final long serialVersionUID = 6680913787080677100L;

    /**
     * Wraps the underlying cause so its stack trace is kept.
     */
    public InvalidEmailException(Exception e) {
        super(e);
    }

    public InvalidEmailException(String string) {
        super(string);
    }

}

package org.renvivel.ohs.dal.user.exceptions;

/**
 * Exception accounting for an invalid username in a user account
 */
public class InvalidUsernameException extends Exception {

    /**
     * Serial version id.
     */
    private static final long serialVersionUID = 6680913787080677100L;

    /**
     * Wraps the underlying cause so its stack trace is kept.
     */
    public InvalidUsernameException(Exception e) {
        super(e);
    }

    public InvalidUsernameException(String string) {
        super(string);
    }

}

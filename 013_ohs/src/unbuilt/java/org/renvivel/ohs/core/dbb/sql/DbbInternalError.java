/*
 * Checked exception for an internal error that cannot be recovered; both constructors pass on the
 * optional message.
 */
package org.renvivel.ohs.core.dbb.sql;

/**
 * This class is raised when an unrecoverable internal error is found.
 * 
 */
public class DbbInternalError extends Exception {

    public DbbInternalError() {
        super();
    }

    public DbbInternalError(String msg) {
        super(msg);
    }
}

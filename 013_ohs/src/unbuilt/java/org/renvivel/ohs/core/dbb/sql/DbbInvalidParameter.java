/*
 * Checked exception for a parameter whose value is invalid, with an optional message.
 */
package org.renvivel.ohs.core.dbb.sql;

/**
 * This class is raised when an invalid parameter is found.
 * 
 */
public class DbbInvalidParameter extends Exception {

    public DbbInvalidParameter() {
        super();
    }

    public DbbInvalidParameter(String msg) {
        super(msg);
    }
}

/*
 * Checked exception for a required parameter that is absent, with an optional message.
 */
package org.renvivel.ohs.core.dbb.sql;

/**
 * This class is raised when a required parameter is missing.
 */

public class DbbEmptyParameter extends Exception {
    public DbbEmptyParameter() {
        super();
    }

    public DbbEmptyParameter(String msg) {
        super(msg);
    }
}

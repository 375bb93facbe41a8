/*
 * Checked exception carrying only a message, declared by TitleDAO.find when a title lookup fails.
 */
package org.renvivel.ohs.persistence.dao;

public class TitleNotFoundException extends Exception {

    /**
     * Default version number serialisable class
     */
    private static final long serialVersionUID = 5477098654193093308L;

    public TitleNotFoundException(String msg) {
        super(msg);
    }
}

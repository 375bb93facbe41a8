package org.renvivel.ohs.core.dbb.sql;

/**
 * <em>DbbInvalidParameter</em> extends the JAVA Exception class to
 * specify when a parameter is invalid.
 */
public class DbbInvalidParameter extends Exception {

    /**
     * Constructor.
     */
    public DbbInvalidParameter() { }

    /**
     * Constructor.
     * @param  msg   an explanation string
     */
    public DbbInvalidParameter(String msg) { super(msg); }
}

package org.renvivel.ohs.core.dbb.sql;

/**
 * <em>DbbEmptyParameter</em> extends the JAVA Exception class to
 * specify when a parameter is empty.
 */
public class DbbEmptyParameter extends Exception {

    /**
     * Constructor.
     */
    public DbbEmptyParameter() { }

    /**
     * Constructor.
     * @param  msg   an explanation string
     */
    public DbbEmptyParameter(String msg) { super(msg); }
}

/*
 * Checked exception whose four constructors pass an optional message and cause unchanged to
 * Exception.
 */
package org.renvivel.oca.data;

public class JdbcConnectionException extends Exception {

    /**
     * Leaves both message and cause null.
     */
    public JdbcConnectionException() {
        
    }
    
    public JdbcConnectionException(String arg0) {
        super(arg0);
    }

    public JdbcConnectionException(Throwable arg0) {
        super(arg0);
    }

    public JdbcConnectionException(String arg0, Throwable arg1) {
        super(arg0, arg1);
    }

}

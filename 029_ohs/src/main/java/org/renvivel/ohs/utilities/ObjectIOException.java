package org.renvivel.ohs.utilities;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Exception for IO errors.
 */
public class ObjectIOException extends org.renvivel.ohs.core.utilities.ObjectIOException {

    private NestedInfo nestedException_;

    public NestedInfo getExceptionInfo() { return nestedException_; }

    /**
     * Constructor.
     * @param message the detail message
     */
    public ObjectIOException(String message) {
        super(message);
    }

    /**
     * Constructor. Cause exception message if any will become part of this exception message
     * @param cause the underlying exception
     */
    public ObjectIOException(Throwable cause) {
        // The cause must not be null, since its message is read here before any check. This
        // constructor reuses the cause's message as its own detail message.
        this(cause,cause.getMessage());
    }

    /**
     * Constructor. SQL exceptions are recorded as a chain of nested infos.
     */
    public ObjectIOException(Throwable cause, String message) {
        super(message);

        // For SQL errors, the whole getNextException chain is copied into a linked list of
        // NestedInfo. Each node keeps the message, SQL state and vendor error code.
        if ( cause instanceof java.sql.SQLException) {
            java.sql.SQLException exflow = (java.sql.SQLException) cause;

            NestedInfo info = new NestedInfo();
            info.message = exflow.getMessage();
            info.sqlState = exflow.getSQLState();
            info.errorCode = exflow.getErrorCode();

            SQLException nexflow = exflow.getNextException();

            // The head node is stored before the loop, so the field always points at the first
            // exception in the chain.
            nestedException_ = info;

            // Each pass appends one node and advances to it. The list therefore keeps the same
            // order as the SQL chain and ends with next == null.
            while (nexflow != null){

                info.next = new NestedInfo();
                info = info.next;

                info.message = nexflow.getMessage();
                info.sqlState = nexflow.getSQLState();
                info.errorCode = nexflow.getErrorCode();

                nexflow = nexflow.getNextException();
            }
            // The return skips the duplicate-message check below. An SQL cause is always nested,
            // even when its message equals this exception's message.
            return;
        }

        //if the cause message duplicates this message dont nest.
        if (cause.getMessage() != null && ! cause.getMessage().equals(message)) {

            // For a non-SQL cause, only the message is kept. The SQL state is null and the error
            // code stays 0, with no further nodes.
            NestedInfo info = new NestedInfo();
            info.message = cause.getMessage();
            info.sqlState = null;

            nestedException_ = info;
        }
    }

    public class NestedInfo implements Serializable {
        public String message;
        public String sqlState;
        public int    errorCode;
        public NestedInfo next;
    }
}

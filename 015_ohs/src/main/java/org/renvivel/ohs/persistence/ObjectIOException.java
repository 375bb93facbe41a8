/*
 * Wraps a failure cause so its details travel as plain data, read back through getExceptionInfo. A
 * SQLException cause is walked along getNextException and copied link by link into a NestedInfo
 * list of message, SQL state and error code. Any other cause gives at most one record holding just
 * its message. The list is built once, in the constructor, and is not changed afterwards.
 */
package org.renvivel.ohs.persistence;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Thrown when an input/output error occurs working with objects.
 * In case the cause is a SQLException.The information to be sent
 * to the client is read from the chain of SQLExceptions and is stored
 * inside the object to be retrevied from the client side via the
 * getExceptionInfo() method.<br>
 * The information is recorded in a list of NestedInfo object.<br>
 * If the cause is not a SQLException, but the Exception has a nested Exception of some kind then the
 * message of the nested exception is stored not in a list, but only in the message
 * field of an NestedInfo object.
 *
 */
public class ObjectIOException extends org.renvivel.ohs.core.utilities.ObjectIOException {
  /**
   * Head of the copied list; null for the message-only constructor and when a non-SQL cause adds
   * nothing.
   */
  private NestedInfo nestedException_;

  public class NestedInfo extends org.renvivel.ohs.utilities.ObjectIOException.NestedInfo
    implements Serializable {
    public String message;
    public String sqlState;
    public int errorCode;
    public NestedInfo next;  //pointer to to the next. Null if this is the last one
  }

  public ObjectIOException(String message)
  {
    super(message);
  }

  public ObjectIOException(Throwable cause)
  {
    // Passing the cause's own message as the detail message means the non-SQL branch below never
    // adds a record for this constructor.
    this(cause, cause.getMessage());
  }
  /**
  Constructs an ObjectIOException with a detail message.
  */
  public ObjectIOException(Throwable cause, String message) {
    super(message);
    if (cause instanceof SQLException) {
      NestedInfo nestedi;
      SQLException sqlCause = (SQLException)cause;
      nestedi = new NestedInfo();
      nestedi.message = sqlCause.getMessage();
      nestedi.sqlState = sqlCause.getSQLState();
      nestedi.errorCode = sqlCause.getErrorCode();
      SQLException nestedE=sqlCause.getNextException();
      // The head is stored first; nestedi then only moves forward to append, so three chained
      // SQLExceptions give a head with two next links.
      nestedException_ = nestedi;
      while (nestedE != null) {
         nestedi.next = new NestedInfo();
         nestedi = nestedi.next;
         nestedi.message =nestedE.getMessage();
         nestedi.sqlState = nestedE.getSQLState();
         nestedi.errorCode = nestedE.getErrorCode();
         nestedE = nestedE.getNextException();
      }
    }
    else {
       // Skipped when the cause has no message or repeats the detail message, so no record
       // duplicates what getMessage already returns.
       if (cause.getMessage() != null && !cause.getMessage().equals(message)) {
          NestedInfo nestedI = new NestedInfo();
          nestedI.message=cause.getMessage();
          nestedI.sqlState=null;
          nestedException_ = nestedI;
       }
    }
  }

  public NestedInfo getExceptionInfo()
  {
    return nestedException_;
  }

}//end ObjectIOException

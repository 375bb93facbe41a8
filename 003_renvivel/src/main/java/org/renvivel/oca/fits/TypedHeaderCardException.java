package org.renvivel.oca.fits;

/**
 * Exceptions related to typed header cards.
 */
public class TypedHeaderCardException extends Exception {
  /**
   * Default constructor.
   */
  public TypedHeaderCardException() {
    super();
  }

  /**
   * Constructor.
   * @param msg the message that should be attached to the exception.
   */
  public TypedHeaderCardException(String msg) {
    super(msg);
  }

  /**
   * Constructor.
   * @param msg the message that should be attached to the exception.
   * @param t additional information in the form of another throwable.
   */
  public TypedHeaderCardException(String msg, Throwable t) {
    // The cause t is kept and is reported along with this exception's stack trace.
    super(msg, t);
  }

  /**
   * Constructor.
   * @param t additional information in the form of another throwable.
   */
  public TypedHeaderCardException(Throwable t) {
    // The message becomes t.toString(), or null when t is null.
    super(t);
  }
}

/*
 * A checked exception for an ABVisitor that failed on a block, built from a message, a cause or
 * both; ABFileWriter wraps its I/O errors in it.
 */
package org.renvivel.oca.backend;

/**
 * Raised by an {@link ABVisitor} that could not handle an association block.
 */
public class ABVisitorException extends Exception {
  public ABVisitorException(String msg) {
    super(msg);
  }

  public ABVisitorException(Throwable t) {
    super(t);
  }

  public ABVisitorException(String msg, Throwable t) {
    super(msg, t);
  }
}

/*
 * Checked exception declared by Node.interpret, so every caller that interprets rules must handle
 * a rule that cannot be evaluated.
 */
package org.renvivel.oca.parser;

/**
 * Raised when a rule cannot be evaluated, e.g. when an operator is applied to
 * values of types it does not support.
 */
public class InterpretationException extends Exception {
  public InterpretationException(String msg) {
    super(msg);
  }

  public InterpretationException(String msg, Throwable t) {
    super(msg, t);
  }
}

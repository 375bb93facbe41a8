/*
 * Unchecked error for a reflective node dispatch that failed in the interpreter itself; extending
 * Error keeps it out of catch blocks for Exception.
 */
package org.renvivel.oca.parser;

/**
 * Raised when the reflective dispatch of the nodes fails for a reason other
 * than the called method itself (access, arguments): a fault of the
 * interpreter, not of the rules.
 */
public class DispatchReflectionError extends Error {
  public DispatchReflectionError(String msg, Throwable t) {
    super(msg, t);
  }
}

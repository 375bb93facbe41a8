/*
 * Signals that no method fits the operands; as an InterpretationException subtype, handlers of
 * that type catch it too.
 */
package org.renvivel.oca.parser;

/**
 * Raised by the reflective dispatch of the nodes when no method fits the
 * operands.
 */
public class DispatchNoSuchMethodException extends InterpretationException {
  public DispatchNoSuchMethodException(String msg) {
    super(msg);
  }
}

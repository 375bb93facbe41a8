/*
 * Checked exception a parser visitor raises for a node it cannot handle, optionally wrapping the
 * cause so its stack trace is kept.
 */
package org.renvivel.oca.parser;

/**
 * Raised by an {@link OcaParserVisitor} that cannot handle a node.
 */
public class OcaVisitorException extends Exception {
  public OcaVisitorException(String msg) {
    super(msg);
  }

  public OcaVisitorException(String msg, Throwable t) {
    super(msg, t);
  }
}

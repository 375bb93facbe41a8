/*
 * Interpreting this node only stores value in the shared state as minRet, replacing any earlier
 * minimum, and leaves the evaluation stack untouched.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

/**
 * Parser node setting the least number of files the following selections (or the
 * groups of an organisation rule) must hold.
 */
public class ASTMinRet extends SimpleNode {
  public int value;

  public ASTMinRet(int id) {
    super(id);
  }

  public ASTMinRet(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTMinRet.class);

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    s.minRet = new Integer(value);
  }
}

/*
 * Interpreting this node only stores value in the shared state as maxRet, replacing any earlier
 * limit. Nothing is pushed on the evaluation stack.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

/**
 * Parser node setting the largest number of files the following selections keep;
 * -1 keeps all.
 */
public class ASTMaxRet extends SimpleNode {
  public int value;

  public ASTMaxRet(int id) {
    super(id);
  }

  public ASTMaxRet(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTMaxRet.class);

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    s.maxRet = new Integer(value);
  }
}

/*
 * Pushes its literal string onto the evaluation stack, raising s.top by one.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

/**
 * Parser node for a string constant.
 */
public class ASTStringConst extends SimpleNode {
  public String value;

  public ASTStringConst(int id) {
    super(id);
  }

  public ASTStringConst(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTStringConst.class);

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    // The pre-increment puts the value one slot above the previous top, which is where a parent
    // operator expects its operand.
    s.stack[++s.top] = value;
  }
}

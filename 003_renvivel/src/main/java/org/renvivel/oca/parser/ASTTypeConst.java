/*
 * Pushes the node's sample value onto the stack, so a type test can compare it with another
 * operand.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

/**
 * Parser node for a type name (string, integer, float, boolean, undefined) on the
 * right of 'is': it pushes a sample value of that type.
 */
public class ASTTypeConst extends SimpleNode {
  /** The type name as written. */
  public String name;

  /** A value of the type, compared by ASTIs. */
  public Object sample;

  public ASTTypeConst(int id) {
    super(id);
  }

  public ASTTypeConst(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTTypeConst.class);

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    // The same sample object is pushed on every evaluation. If sample was never set, null is
    // pushed.
    s.stack[++s.top] = sample;
  }
}

package org.renvivel.oca.parser;

import java.math.BigInteger;

import org.apache.log4j.Logger;

public class ASTIntConst extends SimpleNode {
  public BigInteger value;

  public ASTIntConst(int id) {
    super(id);
  }

  public ASTIntConst(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTIntConst.class);

  /**
   * Pushes the literal onto the operand stack; top is pre-incremented, so it points at the new
   * value afterward.
   */
  public void interpret(OCAState s) 
    throws InterpretationException {
    logger.trace("interpret() called.");
    s.stack[++s.top] = value;
  }
}

package org.renvivel.oca.parser;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class ASTFloatConst extends SimpleNode {
  public BigDecimal value;

  public ASTFloatConst(int id) {
    super(id);
  }

  public ASTFloatConst(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTFloatConst.class);

  public void interpret(OCAState s) 
    throws InterpretationException {
    logger.trace("interpret() called.");
    // Pre-increment keeps top pointing at the newest filled slot, which is the convention each
    // binary node's pop relies on.
    s.stack[++s.top] = value;
  }
}

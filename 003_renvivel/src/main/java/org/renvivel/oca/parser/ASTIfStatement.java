package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

public class ASTIfStatement extends SimpleNode {
  public ASTIfStatement(int id) {
    super(id);
  }

  public ASTIfStatement(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTIfStatement.class);

  public void interpret(OCAState s) 
    throws InterpretationException {
    logger.trace("interpret() called.");
    int k = jjtGetNumChildren();
    jjtGetChild(0).interpret(s);
    // The condition is popped before the body runs, so the body starts on the stack as it was. A
    // non-Boolean value fails the cast, and null fails unboxing.
    if ((Boolean)s.stack[s.top--]) {
      for (int i = 1; i < k; i++) {
        jjtGetChild(i).interpret(s);
      }
    }
  }
}
